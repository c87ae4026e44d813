// Stand-in for the treasury library's base of dynamic list forms: a filter container and an "entryentity" grid.
package kd.tmc.fbp.formplugin.dync;

import java.util.ArrayList;
import java.util.EventObject;
import java.util.List;

import com.alibaba.fastjson.JSON;

import kd.bos.form.control.EntryGrid;
import kd.bos.form.control.FilterContainer;
import kd.bos.form.control.events.FilterContainerInitEvent;
import kd.bos.form.control.events.FilterListener;
import kd.bos.form.control.events.SearchClickEvent;
import kd.bos.form.field.events.BeforeFilterF7SelectEvent;
import kd.bos.form.plugin.AbstractFormPlugin;
import kd.bos.orm.query.QFilter;

public abstract class AbstractTmcDyncListPlugin extends AbstractFormPlugin implements FilterListener {
    @Override
    public void registerListener(EventObject e) {
        super.registerListener(e);
        FilterContainer filterContainer = getControl("filtercontainerap");
        if (filterContainer != null) {
            filterContainer.addFilterListener(this);
        }
    }

    public void filterContainerInit(FilterContainerInitEvent e) {
    }

    public void filterSearchClickEvent(SearchClickEvent e) {
    }

    public void filterContainerBeforeF7Select(BeforeFilterF7SelectEvent e) {
    }

    protected abstract String getEntityName();

    /** The "id" of each selected grid row. */
    public List<Long> getSelectedIdList() {
        EntryGrid grid = getControl("entryentity");
        List<Long> ids = new ArrayList<>();
        for (int row : grid.getSelectRows()) {
            ids.add(getModel().getEntryRowEntity("entryentity", row).getLong("id"));
        }
        return ids;
    }

    /** The filters serialized as a JSON list under page cache "qfilters". */
    public List<QFilter> getQFilterFromPagCache() {
        String json = getPageCache().get("qfilters");
        List<QFilter> filters = new ArrayList<>();
        if (json != null) {
            for (String filter : JSON.parseArray(json, String.class)) {
                filters.add(QFilter.fromSerializedString(filter));
            }
        }
        return filters;
    }
}
