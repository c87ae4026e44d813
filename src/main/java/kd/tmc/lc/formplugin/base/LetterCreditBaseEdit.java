/*
 * Drives the edit form of a letter-of-credit bill. It keeps dependent fields in step with the
 * fields they come from, switches must-input rules, bounds date pickers and opens bank lists for
 * the bank text fields. Lifecycle hooks seed values on new data and restore picker limits and
 * required flags after binding, while propertyChanged routes each edited field to the method that
 * refreshes its dependents. The page cache is shared state: a field whose change event has fired
 * is flagged, and every automatic refill checks isCanRefresh first so it skips flagged fields.
 * Bank lists are opened with the field key as the callback id, and closedCallBack uses that id to
 * know which field to fill.
 */
package kd.tmc.lc.formplugin.base;

import java.util.Date;
import java.util.EventObject;
import java.util.List;

import kd.bos.bill.AbstractBillPlugIn;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.entity.datamodel.ListSelectedRow;
import kd.bos.entity.datamodel.ListSelectedRowCollection;
import kd.bos.entity.datamodel.events.PropertyChangedArgs;
import kd.bos.form.CloseCallBack;
import kd.bos.form.ShowFormHelper;
import kd.bos.form.control.Control;
import kd.bos.form.events.ClosedCallBackEvent;
import kd.bos.form.field.BasedataEdit;
import kd.bos.form.field.DateEdit;
import kd.bos.form.field.DateRangeEdit;
import kd.bos.form.field.MainOrgEdit;
import kd.bos.form.field.TextEdit;
import kd.bos.form.field.events.AfterChangeMainOrgEventArgs;
import kd.bos.form.field.events.BeforeF7SelectEvent;
import kd.bos.form.field.events.BeforeF7SelectListener;
import kd.bos.form.field.events.MainOrgChangeListener;
import kd.bos.list.ListShowParameter;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.query.QFilter;
import kd.tmc.fbp.common.helper.TmcOrgDataHelper;
import kd.tmc.fbp.common.helper.TmcViewInputHelper;
import kd.tmc.fbp.common.util.DateUtils;
import kd.tmc.fbp.common.util.EmptyUtil;
import kd.tmc.lc.common.enums.LetterBizTypeEnum;
import kd.tmc.lc.common.enums.TradeChannelEnum;
import kd.tmc.lc.common.helper.BaseDataHelper;
import kd.tmc.lc.common.helper.LetterCreditHelper;
import kd.tmc.lc.formplugin.resource.LcFormResourceEnum;

/**
 * Besides the bill plugin hooks, it listens for main-org changes and F7 opening; registerListener
 * attaches all of these listeners.
 */
public class LetterCreditBaseEdit extends AbstractBillPlugIn implements MainOrgChangeListener, BeforeF7SelectListener {

	private final static Log logger = LogFactory.getLog(LetterCreditBaseEdit.class);

	@Override
	public void registerListener(EventObject e) {
		// 通知行
		TextEdit noticeBank = this.getControl("noticebank");
		// 偿付银行
		TextEdit reimbursingBank = this.getControl("reimbursingbank");
		// 保兑银行
		TextEdit confirmingBank = this.getControl("confirmingbank");
		// 议付银行
		TextEdit negotiatingBank = this.getControl("negotiatingbank");
		// The four bank fields are plain text fields, so their button clicks arrive in click,
		// which opens a bank list instead of a base-data picker.
		noticeBank.addButtonClickListener(this);
		reimbursingBank.addButtonClickListener(this);
		confirmingBank.addButtonClickListener(this);
		negotiatingBank.addButtonClickListener(this);

		//申请组织
		String mainOrg = getModel().getDataEntityType().getMainOrg();
		// The main-org field key is read from the entity type rather than written as a fixed name,
		// so the listener goes on whichever field the entity declares as main org.
		MainOrgEdit mainOrgEdit = getView().getControl(mainOrg);
		mainOrgEdit.addMainOrgChangeListener(this);

		//受益人
		BasedataEdit benefitEdit = this.getControl("benefiter");
		// This lets beforeF7Select narrow the beneficiary list according to the chosen beneficiary
		// type.
		benefitEdit.addBeforeF7SelectListener(this);
	}

	@Override
	public void afterCreateNewData(EventObject e) {
		// The contact phone and applicant country and address are derived from values the new bill
		// already holds once the parent has created the data, such as the contactor and the org.
		super.afterCreateNewData(e);
		//设置单据类型
		LetterCreditHelper.setDefaultBillType(this.getModel());
		//初始化业务联系人信息
		this.initBizContactInfo();
		//初始化申请人信息
		this.initApplyInfo();
	}

	@Override
	public void afterBindData(EventObject e) {
		// Picker limits and must-input flags are view settings, not saved data, so they are
		// applied again every time data is bound.
		super.afterBindData(e);
		//以有效日期作为交单期限、最后交单日期的最大日期
		this.initDealBillTerm();
		//初始化受益人类型
		this.initBenefiterType();
		//如果选了远期，远期天数必录
		this.setForwardDaysMustInput();
		//设置大小写基础字段
		this.setLowUpStr();
		//设置有效日期不早于业务日期
		this.setValidate();
	}

	@Override
	public void propertyChanged(PropertyChangedArgs args) {
		super.propertyChanged(args);
		String propName = args.getProperty().getName();
		// Flagging through setPageCache marks a field as edited, so later beneficiary or bank
		// selections leave it alone. A change to benefitcountry also pushes its value into
		// cargocountry unless that field is flagged.
		switch (propName) {
			case "bizcontactor":
				//初始化业务联系人信息
				this.initBizContactInfo();
				break;
				// 受益人
			case "benefiter":
				//初始化受益人所属国家/地区、受益人地址，并对描述字段赋值
				this.initBenefitCountry();
				this.setBenefiterOther();
				break;
				// 受益人类型
			case "benefitertype":
				this.initBenefiterType();
				this.delBenefiterF7();
				break;
			case "org":
				this.initApplyInfo();
				break;
			case "bizdate":
				this.setValidate();
				break;
			//有效日期发生了改变
			case "validdate":
				//需要设置提单期限、最后交单日期
				this.setDealBillTerm();
				break;
			case "material":
				// Material is an entry field, and only the row of the first change in the set is
				// synced. For example, picking a material on row 2 copies its modelnum into row 2.
				int index = args.getChangeSet()[0].getRowIndex();
				this.setModelNum(index);
				break;
			case "benefitcountry":
				this.setPageCache(propName);
				//货物国别跟随受益人所属国家
				this.setCargoCountry();
				break;
			case "cargocountry":
			case "benefitaddress":
			case "bankcountry":
			case "bankaddress":
				this.setPageCache(propName);
				break;
			case "isforward":
				this.setForwardDaysMustInput();
				break;
		}
	}

	private void setForwardDaysMustInput() {
		//卡证单没有用到这个字段
		if ("lc_bizapply".equals(getModel().getDataEntityType().getName())) {
			String bizType = (String) getModel().getValue("biztype");
			if (LetterBizTypeEnum.OPEN_CARD.getValue().equals(bizType))
				return;
		}
		// When forward is checked, forwarddays becomes required; when it is unchecked, the
		// requirement is removed.
		boolean isForward = (boolean) getModel().getValue("isforward");
		if (isForward) {
			TmcViewInputHelper.registerMustInput(this.getView(), true, "forwarddays");
		} else {
			TmcViewInputHelper.registerMustInput(this.getView(), false, "forwarddays");
		}
	}

	/**
	 * 初始化业务联系人信息
	 */
	private void initBizContactInfo() {
		DynamicObject bizContactor = (DynamicObject) this.getModel().getValue("bizcontactor");
		// When the contactor is cleared, bizcontactinfo keeps its previous value.
		if (EmptyUtil.isNoEmpty(bizContactor)) {
			DynamicObject userInfo = BaseDataHelper.getUserInfo((Long) bizContactor.getPkValue());
			String phone = userInfo.getString("phone");
			TmcViewInputHelper.setValWithoutDataChanged(this.getModel(), "bizcontactinfo", phone);
		}
	}

	/**
	 * 初始化申请人信息
	 */
	private void initApplyInfo() {
		DynamicObject applyer = (DynamicObject) getModel().getValue("org");
		logger.info("applyer=======================" + applyer);
		// Country and contact address come straight from the selected org object. Nothing is
		// written when the org is empty, so the old values remain.
		if (EmptyUtil.isNoEmpty(applyer)) {
			DynamicObject country = applyer.getDynamicObject("country");
			TmcViewInputHelper.setValWithoutPropChgEvt(this.getView(), this.getModel(), "applycountry", country);
			String address = applyer.getString("contactaddress");
			logger.info("contactaddress=======================" + address);
			TmcViewInputHelper.setValWithoutPropChgEvt(this.getView(), this.getModel(), "applyaddress", address);
		}
	}

	private void setPageCache(String propName) {
		// Once stored, the flag is not removed anywhere in this class, so a field edited by hand
		// stays excluded from refills for the rest of the page's life.
		this.getPageCache().put(propName, "true");
	}

	/**
	 * 初始化受益人所属国家/地区、初始化受益人地址
	 */
	private void initBenefitCountry() {
		String benefitType = (String) this.getModel().getValue("benefitertype");
		DynamicObject benefit = (DynamicObject) this.getModel().getValue("benefiter");
		// Only the org, supplier and customer types have lookups. Any other type, such as
		// fbd_other, leaves country and address as they are.
		switch (benefitType) {
			//受益人为组织时，从组织信息中获取国家/地区
			case "bos_org":
				this.setCountrySideByOrg(benefit);
				break;
			case "bd_supplier":
			case "bd_customer":
				this.setCountrySideByType(benefitType, benefit);
				break;
		}
	}

	/**
	 * 根据组织类型的受益人初始化受益人所属国家/地区
	 */
	private void setCountrySideByOrg(DynamicObject benefiter) {
		if (EmptyUtil.isNoEmpty(benefiter)) {
			// Org beneficiaries also fill cargocountry here, while the supplier and customer
			// branch below does not set it.
			DynamicObject orgInfo = TmcOrgDataHelper.getOrgById((Long) benefiter.getPkValue());
			if (isCanRefresh("benefitcountry"))
				this.setCountrySide(orgInfo, "benefitcountry");
			if (isCanRefresh("benefitaddress"))
				this.setContactAddress(orgInfo, "benefitaddress");
			//货物国别
			if (isCanRefresh("cargocountry"))
				this.setCountrySide(orgInfo, "cargocountry");
		}
	}

	/**
	 * 根据受益人类型（供应商/客户）初始化受益人所属国家/地区
	 */
	private void setCountrySideByType(String benefiterType, DynamicObject benefiter) {
		if (EmptyUtil.isNoEmpty(benefiter)) {
			// The lookup is keyed by beneficiary type and primary key, and the address is read
			// from bizpartner_address rather than contactaddress.
			DynamicObject info = BaseDataHelper.getInfoByBenefiterType(benefiterType, (Long) benefiter.getPkValue());
			if (isCanRefresh("benefitcountry"))
				this.setCountrySide(info, "benefitcountry");
			if (isCanRefresh("benefitaddress"))
				this.setContactAddressByType(info, "benefitaddress");
		}
	}

	/**
	 * 字段未被手工修改过时才允许联动刷新
	 */
	private boolean isCanRefresh(String propName) {
		// Returns true when no flag exists, because get gives null, and returns false only when
		// the cached value is "true".
		String propNameChange = this.getPageCache().get(propName);
		if ("true".equals(propNameChange))
			return false;
		else
			return true;
	}

	/**
	 * 初始化受益人类型
	 * <p>
	 * 假如选的其他，描述必录，受益人非必录
	 * 不然，受益人必录，描述非必录
	 */
	private void initBenefiterType() {
		String benefitType = (String) this.getModel().getValue("benefitertype");
		// With fbd_other the beneficiary is described in free text, so the description becomes
		// required and the picker optional. Every other type reverses this.
		if ("fbd_other".equals(benefitType)) {
			TmcViewInputHelper.registerMustInput(this.getView(), true, "benefiterother");
			TmcViewInputHelper.registerMustInput(this.getView(), false, "benefiter");
		} else {
			TmcViewInputHelper.registerMustInput(this.getView(), true, "benefiter");
			TmcViewInputHelper.registerMustInput(this.getView(), false, "benefiterother");
		}
	}

	/**
	 * 设置受益人描述
	 */
	private void setBenefiterOther() {
		DynamicObject benefiter = (DynamicObject) this.getModel().getValue("benefiter");
		// Copies the picked beneficiary's name into the description, or blanks the description
		// when the beneficiary is cleared.
		TmcViewInputHelper.setValWithoutDataChanged(this.getModel(), "benefiterother",
				EmptyUtil.isNoEmpty(benefiter) ? benefiter.getString("name") : null);
	}

	/**
	 * 设置国家/地区字段
	 *
	 * @param orgInfo 组织所绑定主体信息
	 */
	private void setCountrySide(DynamicObject orgInfo, String field) {
		DynamicObject country = orgInfo.getDynamicObject("country");
		TmcViewInputHelper.setValWithoutPropChgEvt(this.getView(), this.getModel(), field, country);
	}

	/**
	 * 只有受益人所属国家发生变化的时候，并且货物所属国家没有人为修改过，才能做展示值的修改
	 */
	private void setCargoCountry() {
		DynamicObject benefitCountry = (DynamicObject) this.getModel().getValue("benefitcountry");
		if (isCanRefresh("cargocountry"))
			TmcViewInputHelper.setValWithoutPropChgEvt(this.getView(), this.getModel(), "cargocountry", benefitCountry);
	}

	/**
	 * 设置受益人地址字段
	 *
	 * @param orgInfo 组织所绑定主体信息
	 */
	private void setContactAddress(DynamicObject orgInfo, String field) {
		String address = orgInfo.getString("contactaddress");
		TmcViewInputHelper.setValWithoutPropChgEvt(this.getView(), this.getModel(), field, address);
	}

	/**
	 * 设置受益人地址字段
	 *
	 * @param orgInfo 组织所绑定主体信息
	 */
	private void setContactAddressByType(DynamicObject orgInfo, String field) {
		String address = orgInfo.getString("bizpartner_address");
		TmcViewInputHelper.setValWithoutPropChgEvt(this.getView(), this.getModel(), field, address);
	}

	private void delBenefiterF7() {
		// A new beneficiary type makes the old pick stale, so beneficiary and description are
		// cleared. Derived country, address and cargo country are also reset unless they are
		// flagged as edited.
		this.getModel().setValue("benefiter", "");
		this.getModel().setValue("benefiterother", "");
		if (isCanRefresh("benefitcountry")) {
			TmcViewInputHelper.setValWithoutPropChgEvt(this.getView(), this.getModel(), "benefitcountry", null);
		}
		if (isCanRefresh("benefitaddress")) {
			TmcViewInputHelper.setValWithoutPropChgEvt(this.getView(), this.getModel(), "benefitaddress", null);
		}
		if (isCanRefresh("cargocountry")) {
			TmcViewInputHelper.setValWithoutPropChgEvt(this.getView(), this.getModel(), "cargocountry", null);
		}
	}

	/**
	 * 实现业务日期与有效日期的联动
	 */
	private void setValidate() {
		//首先获取 业务日期 字段
		Date minDate = (Date) this.getModel().getValue("bizdate");
		//设置失效日期基础信息
		DateEdit date = this.getControl("validdate");

		// Without a business date the floor falls back to the fixed 1970 date, so the picker still
		// gets a minimum.
		if (minDate == null) {
			minDate = DateUtils.stringToDate("1970-01-01", "yyyy-MM-dd");
		}
		//保证失效日期大于或者等于业务日期
		date.setMinDate(minDate);
		Date validDate = (Date) this.getModel().getValue("validdate");
		// An existing valid date earlier than the new floor is cleared rather than kept. A valid
		// date equal to the floor stays, because compareTo returns 0.
		if (validDate != null && validDate.compareTo(minDate) < 0) {
			this.getModel().setValue("validdate", null);
		}
	}


	/**
	 * 设置交单起始、终止日期、最后交单日期
	 */
	private void setDealBillTerm() {
		Date validDate = (Date) this.getModel().getValue("validdate");
		// A valid date caps both the presentation range and the last presentation date. It also
		// refills the range, with the valid date as the end and a start computed by
		// DateUtils.getLastDay with 21.
		if (validDate != null) {
			DateRangeEdit dealBillTerm = this.getControl("dealbillterm");
			dealBillTerm.setMaxDate(validDate);
			this.getModel().setValue("dealbilltermstart", DateUtils.getLastDay(validDate, 21));
			this.getModel().setValue("dealbilltermend", validDate);
			DateEdit lastDate = this.getControl("lastdate");
			lastDate.setMaxDate(validDate);
		} else {
			// Clearing the valid date empties the range and lifts its cap to the fixed 2099 date,
			// but the lastdate cap set earlier is not reset here.
			this.getModel().setValue("dealbilltermstart", null);
			this.getModel().setValue("dealbilltermend", null);
			DateRangeEdit dealBillTerm = this.getControl("dealbillterm");
			dealBillTerm.setMaxDate(DateUtils.stringToDate("2099-12-31", "yyyy-MM-dd"));
		}
	}

	/**
	 * 初始化交单期限、最后交单日期的最大日期
	 */
	private void initDealBillTerm() {
		// Unlike setDealBillTerm, this only restores the caps on load and does not rewrite the
		// stored range.
		Date validDate = (Date) this.getModel().getValue("validdate");
		if (validDate != null) {
			DateRangeEdit dealBillTerm = this.getControl("dealbillterm");
			dealBillTerm.setMaxDate(validDate);
			DateEdit lastDate = this.getControl("lastdate");
			lastDate.setMaxDate(validDate);
		}
	}

	/**
	 * 同步物料规格型号
	 */
	private void setModelNum(int index) {
		DynamicObject material = (DynamicObject) this.getModel().getValue("material", index);
		// An empty material leaves modelnum unchanged.
		if (EmptyUtil.isNoEmpty(material)) {
			this.getModel().setValue("modelnum", material.getString("modelnum"), index);
		}
	}

	@Override
	public void click(EventObject evt) {
		if (evt.getSource() instanceof Control) {
			String key = ((Control) evt.getSource()).getKey();

			// noticebank takes a separate path because its list may be narrowed by the trade
			// channel.
			switch (key) {
				case "reimbursingbank":// 偿付银行
				case "confirmingbank":// 保兑银行
				case "negotiatingbank":// 议付银行
					showF7Bank(key);
					break;
				case "noticebank":
					showOnlineBank(key);
					break;
			}
		}
	}

	/**
	 * 显示银行资料
	 */
	private void showF7Bank(String key) {
		this.showF7Bank(key, null);
	}

	@Override
	public void closedCallBack(ClosedCallBackEvent e) {
		super.closedCallBack(e);
		// The action id is the field key passed to CloseCallBack, so it names the field to fill.
		// Callbacks with other ids pass through untouched.
		if (StringUtils.equals("noticebank", e.getActionId())
				|| StringUtils.equals("reimbursingbank", e.getActionId())
				|| StringUtils.equals("confirmingbank", e.getActionId())
				|| StringUtils.equals("negotiatingbank", e.getActionId())) {
			ListSelectedRowCollection rows = (ListSelectedRowCollection) e.getReturnData();
			if (EmptyUtil.isNoEmpty(rows)) {
				// Only the first selected row is used, and its display name is stored in the text
				// field.
				ListSelectedRow selectedRow = rows.get(0);
				String name = selectedRow.getName();
				// 回填所选银行名称
				this.getModel().setValue(e.getActionId(), name);
				// 通知行
				if (StringUtils.equals("noticebank", e.getActionId())) {
					// For the advising bank, the bank record is loaded by primary key to fill
					// bankcountry and bankaddress, each only if it is not flagged as edited.
					Long selPkID = (Long) selectedRow.getPrimaryKeyValue();
					DynamicObject beBankInfo = BaseDataHelper.getBeBankInfo(selPkID);
					if (isCanRefresh("bankcountry"))
						TmcViewInputHelper.setValWithoutPropChgEvt(this.getView(), this.getModel(), "bankcountry", beBankInfo.getDynamicObject("country"));
					if (isCanRefresh("bankaddress"))
						TmcViewInputHelper.setValWithoutPropChgEvt(this.getView(), this.getModel(), "bankaddress", beBankInfo.getString("address"));
				}
			}
		}

	}

	@Override
	public void afterChangeMainOrg(AfterChangeMainOrgEventArgs e) {
		// Runs the same refresh as an org property change, this time for changes made through the
		// main-org control.
		this.initApplyInfo();
	}

	@Override
	public void beforeF7Select(BeforeF7SelectEvent beforeF7SelectEvent) {
		String property = beforeF7SelectEvent.getProperty().getName();
		if (StringUtils.equals(property, "benefiter")) {
			String benefitType = (String) this.getModel().getValue("benefitertype");
			ListShowParameter showParameter = (ListShowParameter) beforeF7SelectEvent.getFormShowParameter();
			// For org beneficiaries the list gets a filter on fisbankroll and the orgFuncId custom
			// parameter. Other types open the list unfiltered.
			if (StringUtils.equals(benefitType, "bos_org")) {
				QFilter qFilter = new QFilter("fisbankroll", "=", "1");
				showParameter.setCustomParam("orgFuncId", "08");
				List<QFilter> qFilters = showParameter.getListFilterParameter().getQFilters();
				qFilters.add(qFilter);
			}
		}
	}

	private void showOnlineBank(String key) {
		// Checking the property first keeps entities without a tradechannel field on the
		// unfiltered path.
		if (EmptyUtil.isNoEmpty(this.getModel().getProperty("tradechannel")) && TradeChannelEnum.ONLINE.getValue().equals(this.getModel().getValue("tradechannel"))) {
			// The online channel restricts the list with a swift_code filter.
			this.showF7Bank(key, new QFilter("swift_code", "!=", ""));
		} else {
			this.showF7Bank(key);
		}
	}

	private void showF7Bank(String key, QFilter qFilter) {
		// Every bank field opens the same bd_bebank list, and passing the key as callback id is
		// what lets closedCallBack tell them apart.
		ListShowParameter showParameter = ShowFormHelper.createShowListForm("bd_bebank", Boolean.FALSE);
		showParameter.setCloseCallBack(new CloseCallBack(this, key));
		if (EmptyUtil.isNoEmpty(qFilter)) {
			showParameter.getListFilterParameter().getQFilters().add(qFilter);
		}
		this.getView().showForm(showParameter);
	}

	/**
	 * 设置大小写基础字段
	 */
	private void setLowUpStr() {
		// Fills lowstr and upperstr with localized text from LcFormResourceEnum on every bind.
		this.getModel().setValue("lowstr", LcFormResourceEnum.LetterCreditBaseEdit_0.loadKDString());
		this.getModel().setValue("upperstr", LcFormResourceEnum.LetterCreditBaseEdit_1.loadKDString());
	}


}
