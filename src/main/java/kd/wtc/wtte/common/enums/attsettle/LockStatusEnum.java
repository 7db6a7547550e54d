package kd.wtc.wtte.common.enums.attsettle;

/**
 * Lock status of a file's settled period; the code is the value stored in wtte_settleinfo.lockstatus.
 */
public enum LockStatusEnum {
    UNLOCK("0", new EnumText("未锁定", "LockStatusEnum_0")),
    LOCKED("1", new EnumText("已锁定", "LockStatusEnum_1")),
    LOCK_PART("2", new EnumText("部分锁定", "LockStatusEnum_2"));

    private final String lockStatusCode;
    private final EnumText msg;

    LockStatusEnum(String lockStatusCode, EnumText msg) {
        this.lockStatusCode = lockStatusCode;
        this.msg = msg;
    }

    public String getLockStatusCode() {
        return lockStatusCode;
    }

    public EnumText getMsg() {
        return msg;
    }
}
