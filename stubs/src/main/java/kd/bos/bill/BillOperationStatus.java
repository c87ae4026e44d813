// Stand-in for the platform's BillOperationStatus: a bill's opening status.
package kd.bos.bill;

public enum BillOperationStatus {
    ADDNEW, EDIT, VIEW
}
