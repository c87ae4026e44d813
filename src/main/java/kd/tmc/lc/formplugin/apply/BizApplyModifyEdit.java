/*
 * Drives the modification-info tab of a business application, which compares the current bill with
 * the letter credit it changes. The base class calls the protected getters for the tab, entry and
 * column property keys. It calls getCommPareInfo for the record to compare against,
 * getEntryPropAndEntryKey to match entry rows, and getComboEditValue to turn stored combo codes
 * into display text. The static map supplies names for beneficiary types, and getGuaWay builds
 * names for comma-separated guarantee ways. The tab is hidden when the form is opened with the
 * "FROM_CHGONLINE" parameter.
 */
package kd.tmc.lc.formplugin.apply;

import java.util.Arrays;
import java.util.EventObject;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.entity.LocaleString;
import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.bos.dataentity.metadata.clr.DataEntityPropertyCollection;
import kd.bos.dataentity.resource.ResManager;
import kd.tmc.fbp.common.enums.GuaranteeWayEnum;
import kd.tmc.fbp.common.util.EmptyUtil;
import kd.tmc.fbp.formplugin.common.billversion.AbstractShowModifyTabEdit;
import kd.tmc.lc.common.helper.LetterCreditHelper;
import kd.tmc.lc.common.property.LetterCreditHistoryProp;
import kd.tmc.lc.common.property.LetterCreditProp;

public class BizApplyModifyEdit extends AbstractShowModifyTabEdit
{
	/**
	 * Maps base-data entity keys stored in "benefitertype" to localized display names; it is
	 * filled once and only read afterwards.
	 */
	private static final Map<String, String> BENEFITER_TYPE_NAMES = new HashMap<>(16);

	static {
		BENEFITER_TYPE_NAMES.put("bd_supplier", ResManager.loadKDString("供应商", "BizApplyModifyEdit_0", "tmc-lc-formplugin"));
		BENEFITER_TYPE_NAMES.put("bd_customer", ResManager.loadKDString("客户", "BizApplyModifyEdit_1", "tmc-lc-formplugin"));
		BENEFITER_TYPE_NAMES.put("bos_org", ResManager.loadKDString("公司", "BizApplyModifyEdit_2", "tmc-lc-formplugin"));
		BENEFITER_TYPE_NAMES.put("fbd_other", ResManager.loadKDString("其他", "BizApplyModifyEdit_3", "tmc-lc-formplugin"));
	}

	public void afterBindData(EventObject e)
	{
		super.afterBindData(e);
		Map<String, Object> params = getView().getFormShowParameter().getCustomParams();
		// Only the presence of the key matters; its value is never read.
		if (params.containsKey("FROM_CHGONLINE"))
			getView().setVisible(false, getModifyTabProp());
	}

	protected String getTabProp()
	{
		return LetterCreditProp.TABAP;
	}

	protected String getModifyTabProp()
	{
		return LetterCreditProp.TABPAGE_MODIFYINFO;
	}

	protected String getModifyEntryProp()
	{
		return LetterCreditProp.ENTRY_MODIFYINFO;
	}

	protected String getModifyEntryFieldProp()
	{
		return LetterCreditProp.MODIFY_FIELD;
	}

	protected String getModifyEntryBeforeProp()
	{
		return LetterCreditProp.MODIFY_BEFORE;
	}

	protected String getModifyEntryAfterProp()
	{
		return LetterCreditProp.MODIFY_AFTER;
	}

	/**
	 * Tells the base class which field pairs entry rows of the two bills: letter-credit lines
	 * match on the source entry id, and guarantee-contract rows match on the contract.
	 */
	protected Map<String, String> getEntryPropAndEntryKey()
	{
		Map<String, String> entryMap = new HashMap<>(16);
		entryMap.put("entrys", LetterCreditHistoryProp.SOURCEENTRYID);
		entryMap.put("entry_gcontract", "gcontract");
		return entryMap;
	}

	protected DynamicObject getCommPareInfo()
	{
		// With no letter credit selected there is nothing to compare, and null is returned.
		DynamicObject letterCredit = (DynamicObject)getModel().getValue("lettercredit");
		if (EmptyUtil.isEmpty(letterCredit)) {
			return null;
		}
		return LetterCreditHelper.getLetterInfo((Long)letterCredit.getPkValue(), false);
	}

	protected void setLoadEntryLists(List<Map<String, Object>> entryLists)
	{
		DynamicObjectCollection feeDetail = getModel().getEntryEntity("feedetail");
		// Fee detail rows are not compared field by field. When the entry has any row, one
		// modification line is added whose field text is built from the entry's display name.
		if (feeDetail.size() > 0) {
			Map<String, Object> entryModify = new HashMap<>(16);
			DataEntityPropertyCollection propertys = getModel().getDataEntityType().getProperties();
			IDataEntityProperty property = propertys.get("feedetail");
			LocaleString displayName = property.getDisplayName();

			entryModify.put(getModifyEntryFieldProp(), ResManager.loadKDString("%s(有修改)", "BizApplyModifyEdit_4", "tmc-lc-formplugin", displayName));
			entryLists.add(entryModify);
		}
	}

	protected Object getComboEditValue(String key, String value)
	{
		// Unknown beneficiary codes yield null from the map.
		if ("benefitertype".equals(key))
			return BENEFITER_TYPE_NAMES.get(value);
		if ("guarantee".equals(key)) {
			return getGuaWay(value);
		}
		// Null for any other key means this class supplies no conversion for it.
		return null;
	}

	private String getGuaWay(String value) {
		if (EmptyUtil.isEmpty(value)) {
			return null;
		}
		// Splits on commas, drops empty parts and removes duplicates; "a,,b,a" gives the set {a,
		// b}. The set's order is not fixed, so the names may come back in any order.
		Set<String> guaWays = Arrays.stream(value.split(",")).filter(o -> EmptyUtil.isNoEmpty(o)).collect(Collectors.toSet());
		StringBuilder guaWayName = new StringBuilder();
		guaWays.forEach(o -> guaWayName.append(GuaranteeWayEnum.getName(o)).append(","));

		// Cuts off the trailing comma. Input made only of commas, such as ",", yields an empty
		// string, while an empty value returns null earlier.
		return guaWayName.length() > 0 ? guaWayName.substring(0, guaWayName.length() - 1) : "";
	}
}
