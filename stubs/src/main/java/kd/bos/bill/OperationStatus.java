// Stand-in for the platform: the status a page opens in.
package kd.bos.bill;

public enum OperationStatus { VIEW }
