package kd.wtc.wtte.common.enums.attsettle;

/**
 * Storage status of a file's settled period; the code is the value stored in
 * wtte_settleinfo.storagestatus.
 */
public enum StorageStatusEnum {
    UN_STORAGE("0", new EnumText("未入库", "StorageStatusEnum_0")),
    STORAGE("1", new EnumText("已入库", "StorageStatusEnum_1"));

    private final String storageStatusCode;
    private final EnumText msg;

    StorageStatusEnum(String storageStatusCode, EnumText msg) {
        this.storageStatusCode = storageStatusCode;
        this.msg = msg;
    }

    public String getStorageStatusCode() {
        return storageStatusCode;
    }

    public EnumText getMsg() {
        return msg;
    }
}
