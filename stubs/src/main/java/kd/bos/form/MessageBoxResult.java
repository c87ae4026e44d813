// Stand-in for the platform's MessageBoxResult: the button the user answered with.
package kd.bos.form;

public enum MessageBoxResult {
    Yes, No
}
