// Stand-in for the platform's OperationStatus: a form opened new, for editing or read-only.
package kd.bos.bill;

public enum OperationStatus {
    ADDNEW, EDIT, VIEW;

    public int getValue() {
        return ordinal();
    }
}
