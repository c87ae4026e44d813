/*
 * Adjusts the list view of letter-of-credit business applications and intercepts several toolbar
 * operations. When the filter panel is set up, the organisation filter loses its default value and
 * three common filters are removed. Before an operation runs, its key selects one path.
 * "trackdown" may open the history record instead, "copy" may be cancelled by organisation
 * parameters, and "viewsurety" opens the linked surety bills. After a successful "confirm" the
 * list refreshes so that changed rows show up.
 */
package kd.tmc.lc.formplugin.apply;

import java.util.ArrayList;
import java.util.List;
import java.util.stream.Collectors;

import kd.bos.bill.BillShowParameter;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.filter.CommonFilterColumn;
import kd.bos.filter.FilterColumn;
import kd.bos.form.ShowType;
import kd.bos.form.events.AfterDoOperationEventArgs;
import kd.bos.form.events.BeforeDoOperationEventArgs;
import kd.bos.form.events.FilterContainerInitArgs;
import kd.bos.form.operate.AbstractOperate;
import kd.bos.list.ListShowParameter;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.tmc.fbp.common.enums.BillStatusEnum;
import kd.tmc.fbp.common.helper.TmcDataServiceHelper;
import kd.tmc.fbp.common.util.EmptyUtil;
import kd.tmc.fbp.formplugin.list.AbstractTmcListPlugin;
import kd.tmc.lc.common.enums.LetterBizTypeEnum;
import kd.tmc.lc.common.helper.LcParameterHelper;
import kd.tmc.lc.common.property.LetterCreditHistoryProp;
import kd.tmc.lc.common.property.LetterCreditProp;

public class BizApplyListPlugin extends AbstractTmcListPlugin{
	
	@Override
	public void filterContainerInit(FilterContainerInitArgs args) {
		super.filterContainerInit(args);
        List<FilterColumn> commonFilterColumns = args.getCommonFilterColumns();  
        // Only the first "org.name" column has its default cleared, so the list opens without
        // filtering by organisation.
        for (FilterColumn filterColumn : commonFilterColumns) {
            CommonFilterColumn commonFilter = (CommonFilterColumn)filterColumn;
            String fieldName = commonFilter.getFieldName();
            if ("org.name".equals(fieldName)) {
                commonFilter.setDefaultValue("");
                break;
            }
        }
        // Runs after the default is cleared, and drops the bank name, business date and
        // "bebankstatus" filters from the common filter panel.
        removeSpareFilter(args);
	}
	
	@Override
	public void beforeDoOperation(BeforeDoOperationEventArgs args) {
		super.beforeDoOperation(args);
		AbstractOperate op = (AbstractOperate) args.getSource();
		String operateKey = op.getOperateKey();
		// Any other operation key falls through to the default case and is left unchanged.
		switch (operateKey) {
		case "trackdown":
			trackDownOperation(args);
			break;
		case "copy":
			copyOperation(args);
			break;
			case"viewsurety":
				viewSuretyListForm();
				break;
			default:
				break;
		}
	}

	//获取反担保函列表并且显示
	private void viewSuretyListForm(){
		// Each selected application can have several surety entries, so the query returns one row
		// per entry and not one per application.
		List<Long> selectedIdList = getSelectedIdList();
		String suretyProp="entry_surety.suretybill";
		//查询关联反担保函字段
		DynamicObjectCollection sureties = QueryServiceHelper.query("lc_bizapply", suretyProp,
				new QFilter[] {new QFilter("id", "in", selectedIdList)});
		List<Long> suretyIds=new ArrayList<Long>(selectedIdList.size());
		if (EmptyUtil.isNoEmpty(sureties)) {
			// Collects one surety id per returned row; if no rows come back the list stays empty,
			// and the opened list then filters on an empty id set.
			suretyIds= sureties.stream().map(d -> d.getLong(suretyProp)).collect(Collectors.toList());
		}
		//显示列表
		ListShowParameter parameter = new ListShowParameter();
		parameter.setBillFormId("fbd_suretybill");
		parameter.setFormId("bos_list");
		parameter.getOpenStyle().setShowType(ShowType.MainNewTabPage);
		// The surety list shows only the bills linked from the selected applications, and the
		// custom "dataSource" parameter tells the list that it was opened from a business bill.
		QFilter qFilter = new QFilter("id", "in", suretyIds);
		parameter.getListFilterParameter().setFilter(qFilter);
		parameter.getCustomParams().put("dataSource", "bizBill");
		getView().showForm(parameter);

	}
	@Override
	public void afterDoOperation(AfterDoOperationEventArgs args) {
		super.afterDoOperation(args);
		AbstractOperate formOperate = (AbstractOperate) args.getSource();
        // Refreshes only when confirm finished and reported success; a null result or a failure
        // leaves the list as it is.
        if ("confirm".equals(formOperate.getOperateKey()) && args.getOperationResult() != null && args.getOperationResult().isSuccess()) {
        	getView().invokeOperation("refresh");
        }
	}

	// 复制
	private void copyOperation(BeforeDoOperationEventArgs args) {
		// 检查企业规则
		Long id = super.getSelectedId();
		if (EmptyUtil.isNoEmpty(id)) {
			// Loads only org and business type, which are all the rule check below needs.
			DynamicObject applyBill = TmcDataServiceHelper.loadSingle(id, "lc_bizapply", "id,org,biztype");
			String bizType = applyBill.getString("biztype");
			DynamicObject org = applyBill.getDynamicObject("org");
			// Copying a close-card or repeal-card application is cancelled when the issuer
			// organisation has not enabled that kind of application; other business types copy
			// without any check.
			if (LetterBizTypeEnum.CLOSE_CARD.getValue().equals(bizType)) {
				boolean isApplyClose = LcParameterHelper.getAppBoolParameter(org.getLong("id"),
						LetterCreditProp.IS_APPLY_CLOSE);
				if (!isApplyClose) {
					// The tip tells the user why the copy was blocked before the operation is
					// cancelled.
					getView().showTipNotification(ResManager.loadKDString("开证人未启用进口信用证闭卷业务申请!", "BizApplyListPlugin_0",
							"tmc-lc-formplugin"));
					args.setCancel(true);
				}
			} else if(LetterBizTypeEnum.REPEAL_CARD.getValue().equals(bizType)) {
				boolean isApplyRepeal = LcParameterHelper.getAppBoolParameter(org.getLong("id"),
						LetterCreditProp.IS_APPLY_REPEAL);
				if (!isApplyRepeal) {
					getView().showTipNotification(ResManager.loadKDString("开证人未启用进口信用证撤证业务申请!", "BizApplyListPlugin_1",
							"tmc-lc-formplugin"));
					args.setCancel(true);
				}
			}
		}

	}

	// 改证后追踪单据
	private void trackDownOperation(BeforeDoOperationEventArgs args) {
		Long id = super.getSelectedId();
		// With no single selected row the operation is cancelled outright.
		if (EmptyUtil.isNoEmpty(id)) {
			DynamicObject applyBill = TmcDataServiceHelper.loadSingle(id, "lc_bizapply");
			String bizType = applyBill.getString("biztype");
			String billStatus = applyBill.getString("billstatus");
			// Only an audited edit-card application can have a letter-credit history record to
			// trace; for other cases the default trackdown continues.
			if (LetterBizTypeEnum.EDIT_CARD.getValue().equals(bizType)
					&& BillStatusEnum.AUDIT.getValue().equals(billStatus)) {
				Long applyId = applyBill.getLong("id");
				QFilter qFilter = new QFilter(LetterCreditHistoryProp.APPLYID, "=", applyId);
				// Looks up the history record whose apply id is this application. When one is
				// found, its form opens in a new tab and the default operation is cancelled, so
				// only that record is shown.
				DynamicObject history = TmcDataServiceHelper.loadSingle("lc_lettercredit_h", "id", qFilter.toArray());
				if (EmptyUtil.isNoEmpty(history)) {
					BillShowParameter parameter = new BillShowParameter();
					parameter.setPkId(history.getLong("id"));
					parameter.setFormId("lc_lettercredit_h");
					parameter.getOpenStyle().setShowType(ShowType.MainNewTabPage);
					getView().showForm(parameter);
					args.setCancel(true);
				}
			}
		} else {
			args.setCancel(true);
		}

	}

	private void removeSpareFilter(FilterContainerInitArgs args) {
		List<FilterColumn> commonFilterColumns = args.getCommonFilterColumns();
		// Field names must match the filter columns' field names exactly; each column in the list
		// is removed from the panel.
		List<String> removeFields = new ArrayList<String>(4);
		removeFields.add("bank.name");
		removeFields.add("bizdate");
		removeFields.add("bebankstatus");
		commonFilterColumns.removeIf(v -> removeFields.contains(v.getFieldName()));
	}
}
