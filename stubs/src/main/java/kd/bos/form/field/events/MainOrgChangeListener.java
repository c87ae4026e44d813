// Stand-in for the platform's MainOrgChangeListener: told after the main org is changed on its control.
package kd.bos.form.field.events;

public interface MainOrgChangeListener {
    void afterChangeMainOrg(AfterChangeMainOrgEventArgs e);
}
