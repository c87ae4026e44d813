// Stand-in for the platform's filter container listeners: panel set-up, search and filter F7 events.
package kd.bos.form.control.events;

import kd.bos.form.field.events.BeforeFilterF7SelectEvent;

public interface FilterListener {
    void filterContainerInit(FilterContainerInitEvent evt);

    void filterSearchClickEvent(SearchClickEvent evt);

    void filterContainerBeforeF7Select(BeforeFilterF7SelectEvent evt);
}
