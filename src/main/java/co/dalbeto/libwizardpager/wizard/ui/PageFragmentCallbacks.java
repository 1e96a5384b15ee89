/*
 * Lets page fragments read and write per-step values held by the host.
 */
package co.dalbeto.libwizardpager.wizard.ui;

public interface PageFragmentCallbacks {
    Object getStepData(String key);

    void setStepData(String key, Object value);
}
