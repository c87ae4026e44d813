// Stand-in for the platform's bill plug-in base: a form plug-in on a bill.
package kd.bos.bill;

import kd.bos.form.plugin.AbstractFormPlugin;

public abstract class AbstractBillPlugIn extends AbstractFormPlugin {
}
