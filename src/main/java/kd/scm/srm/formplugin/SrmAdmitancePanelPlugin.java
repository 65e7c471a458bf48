/*
 * Drives a supplier admittance dashboard: it fills the "entryentity" card entry with one row per
 * supplier registration or aptitude exam bill, works out each row's progress through the later
 * review steps, and writes bill counts into the number panels. Creating the form, pressing Enter
 * in search and clicking refresh each run initData and then initNumData. initData binds rows
 * through bindData, lays out the custom node columns, then writes step statuses back onto those
 * rows by row index, so binding must come first. The page cache keys "searchText" and
 * "isFilterApti" carry the search word and the panel filter between these calls. Clicks on panels
 * and on the supplier link open the matching bill, a list, or a record form.
 */
package kd.scm.srm.formplugin;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.EventObject;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import kd.bos.bill.BillShowParameter;
import kd.bos.bill.OperationStatus;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.entity.datamodel.AbstractFormDataModel;
import kd.bos.entity.datamodel.IDataModel;
import kd.bos.entity.datamodel.TableValueSetter;
import kd.bos.form.CloseCallBack;
import kd.bos.form.FormShowParameter;
import kd.bos.form.IPageCache;
import kd.bos.form.ShowType;
import kd.bos.form.cardentry.CardEntry;
import kd.bos.form.container.Container;
import kd.bos.form.control.EntryGrid;
import kd.bos.form.control.Label;
import kd.bos.form.control.Search;
import kd.bos.form.control.Vector;
import kd.bos.form.control.events.RowClickEventListener;
import kd.bos.form.control.events.SearchEnterEvent;
import kd.bos.form.control.events.SearchEnterListener;
import kd.bos.form.events.HyperLinkClickEvent;
import kd.bos.form.events.HyperLinkClickListener;
import kd.bos.form.plugin.AbstractFormPlugin;
import kd.bos.orm.query.QFilter;
import kd.bos.orm.util.CollectionUtils;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.scm.common.ORMUtil;
import kd.scm.common.util.BillFormUtil;
import kd.scm.common.util.DateUtil;
import kd.scm.common.util.DynamicObjectUtil;
import kd.scm.common.util.OpenFormUtil;
import kd.scm.common.util.OrgUtil;
import kd.scm.common.util.SrmCommonUtil;
import kd.scm.srm.common.SrmBillListUtil;
import kd.scm.srm.common.constant.SrmConstant;
import kd.scm.srm.service.ISrmCategoryConfigService;
import kd.scm.srm.service.SrmCategoryConfigService;

/**
 * 供应商准入面板.
 * 
 * 
 */
public class SrmAdmitancePanelPlugin extends AbstractFormPlugin implements RowClickEventListener, HyperLinkClickListener, SearchEnterListener {
	/**
	 * Upper limit on custom node columns; the form's nodelabelap1..5, nodestatuspanel1..5 and
	 * nodeflexpanel1..5 controls are numbered up to this value.
	 */
	private static int NODE_MAX_COUNT = 5;
	/**
	 * Row field keys for the fixed step status and bill id columns; status values in this class
	 * are "1" completed, "2" pending submit, "3" pending generation and "4" terminated.
	 */
	private static final String REG_STATUS = "regstatus";// 注册状态
	private static final String APTITUDEEXAM_STATUS = "aptitudeexamstatus";// 准入状态	
	private static final String SCENEEXAM_STATUS = "sceneexamstatus";// 现场审核状态
	private static final String SAMPLEEXAM_STATUS = "sampleexamstatus";// 样品试用状态
	private static final String MATERIALEXAM_STATUS = "materialexamstatus";// 物料测试状态
	private static final String SUPAPPROVE_STATUS = "supapprovestatus";// 供应商准入
	private static final String SUPREG_BILLID = "supregbillid";// 供应商注册单id
	private static final String APTITUDE_BILLID = "aptitudebillid";// 供应商资质审核单id
	private static final String SCENE_BILLID = "scenebillid";// 现场审核单id
	private static final String SAMPLE_BILLID = "samplebillid";// 样品试用单id
	private static final String MATERIALEXAM_BILLID = "materialexambillid";// 物料测试单id
	private static final String SUPAPPROVE_BILLID = "supapprovebillid";// 供应商准入单id
	
	/**
	 * Count panels; a click on any of these keys is routed to numPanelClick.
	 */
	private static final String[] numPanelPros = { "pendingsubmitrfinumpanel", "supregnumpanel", "aptitudenumpanel", "scenenumpanel", "samplenumpanel", "matexamnumpanel", "approvenumpanel" };
	/**
	 * Per-row cell panels; a click on any of these keys is routed to rowClick, including the five
	 * custom node panels.
	 */
	private static final String[] cellPanelPros = { "supregpanel", "admittypepanel", "scenepanel", "samplepanel", "materialexampanel", "supapprovepanel", "nodestatuspanel1", 
			"nodestatuspanel2", "nodestatuspanel3", "nodestatuspanel4", "nodestatuspanel5"};
	/**
	 * Every panel that receives a click listener; it holds exactly the 18 keys of numPanelPros and
	 * cellPanelPros together, so a key added to either array must also be added here or its clicks
	 * never arrive.
	 */
	private static final String[] PANEL_PROS = { "supregpanel", "admittypepanel", "scenepanel", "samplepanel", "materialexampanel", "supapprovepanel", "supregnumpanel", "aptitudenumpanel", "scenenumpanel", "samplenumpanel", "matexamnumpanel", "approvenumpanel","pendingsubmitrfinumpanel", "nodestatuspanel1", 
			"nodestatuspanel2", "nodestatuspanel3", "nodestatuspanel4", "nodestatuspanel5" };

	/**
	 * Hooks the card entry, every panel, the search box and the refresh icon to this plugin, so
	 * all of their events reach click, hyperLinkClick or search.
	 */
	@Override
	public void registerListener(EventObject e) {
		super.registerListener(e);
		// 注册事件
		EntryGrid grid = this.getControl("entryentity");
		grid.addRowClickListener(this);
		grid.addClickListener(this);
		grid.addItemClickListener(this);
		grid.addHyperClickListener(this);
		for (String panel : PANEL_PROS) {
			Container container = this.getControl(panel);
			container.addClickListener(this);
		}
		Search search =this.getView().getControl("searchap");
		search.addEnterListener(this);
		
		Vector vector=this.getControl("refresh");
		vector.addClickListener(this);
	}

	@Override
	public void click(EventObject evt) {
		super.click(evt);
		// Sources other than a Container or a Vector leave key null, and null matches nothing
		// below, so such clicks do nothing.
		String key = null;
		Object obj = evt.getSource();
		if (null != obj) {
			if (obj instanceof Container) {
				Container source = (Container) evt.getSource();
				key = source.getKey();
			} else if (obj instanceof Vector) {
				Vector source = (Vector) evt.getSource();
				key = source.getKey();
			}
			// The two key arrays share no value, so at most one of the flags below can become
			// true.
			boolean isNumPanel = false;
			boolean isCellPanel = false;
			for (int i = 0; i < numPanelPros.length; i++) {
				if (numPanelPros[i].equals(key)) {
					isNumPanel = true;
					break;
				}
			}
			for (int i = 0; i < cellPanelPros.length; i++) {
				if (cellPanelPros[i].equals(key)) {
					isCellPanel = true;
					break;
				}
			}
			if (isNumPanel) {
				numPanelClick(key);
			} else if (isCellPanel) {
				rowClick(key);
			}
			else if ("refresh".equals(key)) {
				initData(true,true);
				initNumData();
				this.getView().showSuccessNotification(ResManager.loadKDString("刷新成功。", "SrmAdmitancePanelPlugin_0", "scm-srm-formplugin", new Object[0]));
			}
		}
	}

	/**
	 * 全局单据统计面板点击事件
	 * @param key
	 */
	private void numPanelClick(String key){
		// The flag is cleared first so that only the aptitude panel leaves it set; initData reads
		// it to choose the narrower aptitude filter.
		IPageCache cache = this.getPageCache();
		cache.remove("isFilterApti");
		// Registration panel: only registration rows are shown and no step status matching runs.
		if ("supregnumpanel".equals(key)) {
			initData(true,false);
		} else if ("aptitudenumpanel".equals(key)) {
			cache.put("isFilterApti", "1");
			initData(false,true);
		} else if ("scenenumpanel".equals(key)) {
			reBuilderData("srm_sceneexam");
		} else if ("samplenumpanel".equals(key)) {
			reBuilderData("srm_sampleexam");
		} else if ("matexamnumpanel".equals(key)) {
			reBuilderData("srm_materialexam");
		} else if ("approvenumpanel".equals(key)) {
			reBuilderData("srm_supapprove");
		} else if ("pendingsubmitrfinumpanel".equals(key)) {
	            // The pending-RFI panel opens the srm_issuerfi list in a new tab, passing a flag
	            // and the current search word as custom parameters instead of rebuilding the rows.
	            Map<String, Object> customerParamMap = new HashMap<>(1);
	            customerParamMap.put("fromAdmitancePanelFlag", Boolean.TRUE);
	            String searchText = cache.get("searchText");
	            if (StringUtils.isNotBlank(searchText)) {
	                 customerParamMap.put("searchText", searchText);
	            }
	            OpenFormUtil.openListPage(this.getView(), "srm_issuerfi", ShowType.MainNewTabPage, customerParamMap, null, null);
		}
	}

	/**
	 * 重新构造数据,根据现场等参进行重新赋值
	 * @param entityKey 单据标识,如srm_sceneexam,srm_sampleexam,srm_materialexam,srm_supapprove
	 */
	private void reBuilderData (String entityKey) {
		// Step bills with audit status A or B are the ones counted by initNumData, so the rows
		// shown here match that panel's number.
		QFilter filter = new QFilter("auditstatus", "=", "A");
		filter.or(new QFilter("auditstatus", "=", "B"));
		IPageCache cache = this.getPageCache();
		String searchText = cache.get("searchText");
		if (null != searchText && searchText.trim().length() > 0) {
			filter.and("supplier.name", "like", "%" + searchText + "%");
		}
		// The step bills are loaded without the org permission filter; permOrgFilter is applied
		// only later, when the linked aptitude exams are loaded.
		DynamicObject[] sceneObjs = getObjs(entityKey, filter);
		// Each step bill points at its aptitude exam through "aptitudeno"; bills without that
		// reference are skipped.
		List<Long> aptiIdList = new ArrayList<>();
		for (DynamicObject obj : sceneObjs) {
			DynamicObject apiObj = obj.getDynamicObject("aptitudeno");
			if (null != apiObj) {
				aptiIdList.add((Long) apiObj.getPkValue());
			}
		}
		QFilter aptiFilter = new QFilter("id", "in", aptiIdList);
		DynamicObject[] aptObjs = getAptitudeExamObjs(aptiFilter);
		// The rows shown are the aptitude exams referenced by the selected step bills, not the
		// step bills themselves.
		bindData(Arrays.asList(aptObjs));
		boolean enableNewAccessFlow = SrmCommonUtil.enableNewAccessFlow();
		List<String> nodeShowList = getNodeShowList(enableNewAccessFlow);
		if(enableNewAccessFlow){
			matchExamStatusWithNewNodeFlow(aptObjs,nodeShowList);
		}else{
			matchExamStatus(aptObjs);
		}

	}

	/**
	 * 根据新节点模型，设置节点
	 * @param aptitudeObjects
	 * @param nodeShowList
	 */
	private void matchExamStatusWithNewNodeFlow(DynamicObject[] aptitudeObjects, List<String> nodeShowList) {
		// Statuses come from the node entries stored on each audited aptitude exam; updateView
		// then refreshes the whole view, not just the entry.
		Map<Long, Map<String, DynamicObject>> nodeStatusMap = getNodeStatusMap(aptitudeObjects);
		matchExamStatus(nodeStatusMap,nodeShowList);
		this.getView().updateView();
	}

	/**
	 * 获取新准入单据展示的节点
	 * @param enableNewAccessFlow
	 * @return
	 */
	protected List<String> getNodeShowList(boolean enableNewAccessFlow) {
		// Returns the custom node bill types in column order: element k of the result feeds
		// nodestatus(k+1). It also fills the column labels and hides the columns that are left
		// unused.
		List<String> nodeShowList = new ArrayList<>();
		int nodeindex=0;
		if(enableNewAccessFlow){
			// The five preset bill types already have fixed columns, so they are skipped here.
			List<String> objectNumbers = getPresetNodeNumber();
			Map<String, String> nodeMap = getNodeMap();
			Iterator<Map.Entry<String, String>> iterator = nodeMap.entrySet().iterator();
			while(iterator.hasNext()) {
				Map.Entry<String, String> entry = iterator.next();
				if(objectNumbers.contains(entry.getKey())){
					continue;
				}
				// nodeindex is incremented before the lookup; a node whose label control is
				// missing still uses up a column number but is not added to the list.
				Label nodelabel = this.getControl("nodelabelap"+ ++nodeindex);
				if(nodelabel!=null){
					nodeShowList.add(entry.getKey());
					nodelabel.setText(entry.getValue());
				}
				if(nodeindex>=NODE_MAX_COUNT) {
					break;
				}
			}

		}

		// Example: with seven enabled nodes, three of them preset, nodeindex ends at 4, so
		// nodestatuspanel5 is hidden on every row and nodeflexpanel5 is deleted. When the new flow
		// is off, nodeindex stays 0 and all five are removed.
		if(nodeindex<NODE_MAX_COUNT) {
			CardEntry cardEntry = this.getControl("entryentity");
			// Hiding works on the rows that exist now, which is why callers bind rows before
			// calling this method.
			int rowCount = this.getModel().getEntryRowCount("entryentity");
			for (int i=0;i<rowCount;i++) {
				for(int j=nodeindex+1;j<=NODE_MAX_COUNT;j++){
					cardEntry.setChildVisible(false,i,new String[]{"nodestatuspanel"+j});
				}
			}
			Container nodepanel =this.getControl("cardentryflexpanelap");

			for(int j=nodeindex+1;j<=NODE_MAX_COUNT;j++){
				nodepanel.deleteControls(new String[]{"nodeflexpanel"+j});
			}

		}
		return nodeShowList;
	}

	/**
	 * 设置新准入节点状态
	 * @param nodeStatusMap
	 * @param newNodeList
	 */
	private void matchExamStatus(Map<Long, Map<String, DynamicObject>> nodeStatusMap,List<String> newNodeList) {
		// Rows are matched to node data through aptitudebillid; registration rows and aptitude
		// exams not in status C have no entry in the map and keep the values bindData gave them.
		IDataModel model = this.getModel();
		int rowCount = model.getEntryRowCount("entryentity");
		for (int i = 0; i < rowCount; i++) {
			DynamicObject row = model.getEntryRowEntity("entryentity", i);
			Long srcBillId = row.getLong("aptitudebillid");
			Map<String, DynamicObject> nodeMap = nodeStatusMap.get(srcBillId);
			if(nodeMap == null || nodeMap.isEmpty()) {
				continue;
			}
			setNodeStatus("srm_sceneexam",nodeMap,i,"sceneexamstatus","sceneexamdate",null);
			setNodeStatus("srm_sampleexam",nodeMap,i,"sampleexamstatus","sampleexamdate",null);
			setNodeStatus("srm_materialexam",nodeMap,i,"materialexamstatus","materialexamdate",null);
			// Custom node columns are numbered from 1 in the order of newNodeList, which is the
			// same order getNodeShowList used for the labels.
			int index=0;
			if(!newNodeList.isEmpty()){
				for(String objectnumber:newNodeList){
					index++;
					setNodeStatus(objectnumber,nodeMap,i,"nodestatus"+index,"nodebilldate"+index,"nodeentitykey"+index);
				}
			}
			setNodeStatus("srm_supapprove",nodeMap,i,"supapprovestatus","approveexamdate",null);

		}
	}

	/**
	 * 设置节点状态
	 * @param objectnumber
	 * @param nodeMap
	 * @param rowindex
	 * @param nodeBilKey
	 * @param nodeBillDate
	 * @param nodeentitykey
	 */
	private void setNodeStatus(String objectnumber, Map<String, DynamicObject> nodeMap, int rowindex,String nodeBilKey,String nodeBillDate,String nodeentitykey) {
		// If this bill type has no node entry, the row's fields are left unchanged.
		IDataModel model = this.getModel();
		DynamicObject node = nodeMap.get(objectnumber);
		if(node!=null){
			String status = node.getString("nodestatus");
			// Any node status other than "1", including null, is shown as "2" pending submit.
			if(!"1".equals(status)){
				status = "2";
			}
			model.setValue(nodeBilKey,status,rowindex);
			Date billdate = node.getDate("nodebilldate");
			if(billdate!=null){
				model.setValue(nodeBillDate, DateUtil.date2str(billdate, "yyyy-MM-dd"), rowindex);
			}
			// The entity key is stored only for custom columns; rowClick reads it back to learn
			// which bill type a custom column opens.
			if(StringUtils.isNotBlank(nodeentitykey)){
				model.setValue(nodeentitykey, objectnumber, rowindex);
			}
		}
	}

	/**
	 * 获取准入单据对应的节点状态信息
	 * @param aptitudeObjects
	 * @return
	 */
	private  Map<Long, Map<String, DynamicObject>> getNodeStatusMap(DynamicObject[] aptitudeObjects) {
		// Only exams with audit status C contribute. Each inner map is keyed by the bizobject_id
		// of the node's access node, and if two nodes share one, the later node wins.
		Map<Long, Map<String, DynamicObject>> nodeStatusMap = new HashMap<>(aptitudeObjects.length);
		for(DynamicObject aptitude:aptitudeObjects){
			String auditstatus= aptitude.getString("auditstatus");
			// 已审核才取对应的
			if("C".equals(auditstatus)){
				Long billId = aptitude.getLong("id");
				DynamicObjectCollection dynList = aptitude.getDynamicObjectCollection(SrmConstant.ENTRY_NODE);
				Map<String, DynamicObject> nodeMap = new HashMap<>(dynList.size());
				for(DynamicObject dyn:dynList){
					DynamicObject accessnode = dyn.getDynamicObject("accessnode");
					String number = accessnode.getString("bizobject_id");
					nodeMap.put(number,dyn);
				}
				nodeStatusMap.put(billId,nodeMap);
			}
		}

		return nodeStatusMap;
	}

	/**
	 * 单据行点击事件
	 * 
	 * @param key
	 */
	private void rowClick(String key) {
		// Uses the entry's current row, which a row click sets, as the clicked card. The sample,
		// material test and approval panels go straight to openBill. The other panels first map
		// the key to a status field, an id field and either a fixed bill type or a row field that
		// holds one.
		IDataModel model = this.getModel();
		String pro = null;
		String idPro = null;
		String entityKey = null;
		if (!"samplepanel".equals(key) && !"materialexampanel".equals(key) && !"supapprovepanel".equals(key)) {
			boolean newNodeFlag=false;
			String entityKeyPro = null;
			if ("supregpanel".equals(key)) {
				pro = "regstatus";
				idPro = "supregbillid";
				entityKey = "srm_supplierreg";
			} else if ("admittypepanel".equals(key)) {
				pro = "aptitudeexamstatus";
				idPro = "aptitudebillid";
				entityKey = "srm_aptitudeexam";
			} else if ("scenepanel".equals(key)) {
				pro = "sceneexamstatus";
				idPro = "scenebillid";
				entityKey = "srm_sceneexam";
			}
			else if ("nodestatuspanel1".equals(key)) {
				pro = "nodestatus1";
				idPro = "nodebillid1";
				entityKeyPro="nodeentitykey1";
				newNodeFlag=true;
			}
			else if ("nodestatuspanel2".equals(key)) {
				pro = "nodestatus2";
				idPro = "nodebillid2";
				entityKeyPro="nodeentitykey2";
				newNodeFlag=true;
			}
			else if ("nodestatuspanel3".equals(key)) {
				pro = "nodestatus3";
				idPro = "nodebillid3";
				entityKeyPro = "nodeentitykey3";
				newNodeFlag=true;
			}
			else if ("nodestatuspanel4".equals(key)) {
				pro = "nodestatus4";
				idPro = "nodebillid4";
				entityKeyPro="nodeentitykey4";
				newNodeFlag=true;
			}
			else if ("nodestatuspanel5".equals(key)) {
				pro = "nodestatus5";
				idPro = "nodebillid5";
				entityKeyPro="nodeentitykey5";
				newNodeFlag=true;
			}else {
				return;
			}
			int rowIndex = model.getEntryCurrentRowIndex("entryentity");
			DynamicObject rowObj = model.getEntryRowEntity("entryentity", rowIndex);
			// Custom node columns leave entityKey null here, so the bill type is read from the
			// nodeentitykeyN value that setNodeStatus stored on the row.
			if(StringUtils.isNotBlank(entityKeyPro)&&StringUtils.isBlank(entityKey)){
				entityKey = rowObj.getString(entityKeyPro);
			}
			// This branch handles only the registration and aptitude panels. Status "2" or "4"
			// opens the stored bill in edit mode, status "1" opens it in view mode, and status "3"
			// or any other value opens nothing.
			if (!newNodeFlag&&!"srm_sceneexam".equals(entityKey)) {
				String val = rowObj.getString(pro);
				if (!"2".equals(val) && !"4".equals(val)) {
					if ("1".equals(val)) {
						String billId = rowObj.getString(idPro);
						// When the stored id is an empty string, the aptitude exam's supplier id
						// is used as the bill id of the form that opens.
						if(billId!=null && "".equals(billId.trim())){
							Long aptitudebillid = rowObj.getLong("aptitudebillid");
							DynamicObject aptobj = QueryServiceHelper.queryOne("srm_aptitudeexam", "id,supplier.id", new QFilter[] {new QFilter("id","=",aptitudebillid)});
							if(aptobj !=null){
								String supnum =aptobj.getString("supplier.id");
								BillShowParameter param = BillFormUtil.assembleShowBillFormParam(entityKey, ShowType.MainNewTabPage, OperationStatus.VIEW,null==supnum?0L:Long.parseLong(supnum), null, new CloseCallBack());
								this.getView().showForm(param);
							}
						}
						if(billId!=null && !"".equals(billId.trim())){
							BillShowParameter param = BillFormUtil.assembleShowBillFormParam(entityKey, ShowType.MainNewTabPage, OperationStatus.VIEW, Long.parseLong(billId), null, new CloseCallBack());
							this.getView().showForm(param);
						}
						
					}
				} else {
					// 新增、编辑
					String billId = rowObj.getString(idPro);
					// A null id is passed as 0.
					BillShowParameter param = BillFormUtil.assembleShowBillFormParam(entityKey, ShowType.MainNewTabPage, OperationStatus.EDIT, null==billId?0L:Long.parseLong(billId), null, new CloseCallBack());
					this.getView().showForm(param);
				}
			}else{
				// The scene panel and custom node panels look up bills related to the row's
				// aptitude exam through openBill.
				String aptitudeId = rowObj.getString("aptitudebillid");
				openBill(aptitudeId, entityKey, pro);
			}
		}else {
			int rowIndex = model.getEntryCurrentRowIndex("entryentity");
			DynamicObject rowObj = model.getEntryRowEntity("entryentity", rowIndex);
			String billId = rowObj.getString("aptitudebillid");
			if ("samplepanel".equals(key)) {
				openBill(billId, "srm_sampleexam", "sampleexamstatus");
			}else if ("materialexampanel".equals(key)) {
				openBill(billId, "srm_materialexam", "materialexamstatus");
			}
			else {
				openBill(billId, "srm_supapprove", "supapprovestatus");
			}
		}
	}

	private void openBill(String billId,String pageKey,String clickPos) {
		// The status at clickPos on the current row picks the query: "1" uses getAllRelatedBill,
		// "2" or "4" uses getAllStatusRelatedBill, and any other value opens nothing.
		IDataModel model = this.getModel();
		int rowIndex = model.getEntryCurrentRowIndex("entryentity");
		DynamicObject rowObj = model.getEntryRowEntity("entryentity", rowIndex);
		String val = rowObj.getString(clickPos);
		DynamicObjectCollection dyn = null;
		if ("1".equals(val)) {
			dyn = SrmBillListUtil.getAllRelatedBill(pageKey, billId, "id");
		} else if ("2".equals(val)||"4".equals(val)) {
			dyn = SrmBillListUtil.getAllStatusRelatedBill(pageKey, billId, "id");
		} 
		if (dyn != null) {
			// Exactly one related bill opens that bill in edit mode. Any other count, including
			// zero, opens a list page restricted to the ids found.
			if (dyn.size() == 1) {
				Long id = dyn.get(0).getLong("id");
				BillShowParameter param = BillFormUtil.assembleShowBillFormParam(pageKey, ShowType.MainNewTabPage, OperationStatus.EDIT, id, null, new CloseCallBack());
				this.getView().showForm(param);
			} else {
				List<Long> idList = new ArrayList<Long>(16);
				for (DynamicObject billData : dyn) {
					idList.add(Long.parseLong(billData.getString("id")));
				}
				QFilter qf = new QFilter("id", "in", idList);
				OpenFormUtil.openListPage(this.getView(), pageKey, ShowType.MainNewTabPage, null, qf, null);
			}
		}
	}

	@Override
	public void hyperLinkClick(HyperLinkClickEvent hyclick) {
		// Only the supplier hyperlink does anything. It opens srm_userrecore with the supplier
		// name, source bill number and aptitude id; registration rows never get srcbillno or
		// aptitudebillid from bindData.
		String name = hyclick.getFieldName();
		if ("supplier".equals(name)) {
			IDataModel model = this.getModel();
			int index = hyclick.getRowIndex();
			DynamicObject rowObj = model.getEntryRowEntity("entryentity", index);
			String val = rowObj.getString(name);
			String aptBillId = rowObj.getString("aptitudebillid");
			String aptBillno = rowObj.getString("srcbillno");
			Map<String, Object> param = new HashMap<>(4);
			param.put("name", val);
			param.put("billno", aptBillno);
			param.put("aptbillid", aptBillId);
			FormShowParameter formParam = BillFormUtil.assembleShowDynamicFormParam("srm_userrecore", param, new CloseCallBack(), ShowType.MainNewTabPage);
			this.getView().showForm(formParam);
		}
	}

	@Override
	public void afterCreateNewData(EventObject e) {
		// A new form shows registration and aptitude rows with no search word and the default
		// aptitude filter.
		initData(true,true);// 默认取所有有效资质审核数据
		initNumData();// 初始化面板数量
	}

	/**
	 * The flags choose which bill types make up the rows. Registration rows always come before
	 * aptitude rows, and that list order becomes the row index order in bindData.
	 */
	private void initData(boolean isSupReg,boolean isAptitude) {
		DynamicObject[] supRegObjs = null;
		DynamicObject[] aptitudeExamObjs = null;
		// 过滤条件
		IPageCache cache = this.getPageCache();

		List<DynamicObject> objsList =  new ArrayList<DynamicObject>();
		if(isSupReg){
			 //注册
			QFilter filter = new QFilter("auditstatus", "=", "B");
			String searchText = cache.get("searchText");//获取缓存内容
			//注册单位名称过滤
			if (null != searchText && searchText.trim().length() > 0) {
				filter.and("name", "like", "%" + searchText + "%");
			}
			supRegObjs = getSupRegObjs(filter);// 注册
			List<DynamicObject> supRegList=  Arrays.asList(supRegObjs);
			objsList.addAll(supRegList);
		}
		if(isAptitude){
			// 获取所有有效资质审核数据
			
			String isFilterApti = cache.get("isFilterApti");
			QFilter filter = null;
			// With the panel filter set, only aptitude status A or B is loaded.
			if("1".equals(isFilterApti)){//进一步过滤
				filter = new QFilter("auditstatus", "=", "B");
				filter.or(new QFilter("auditstatus", "=", "A"));
			}else{
				// 获取所有有效资质审核数据
				filter = new QFilter("auditstatus", "=", "B");
				// The default loads status B, status C with an exam result other than "1", status
				// A and status D.
				filter.or(new QFilter("auditstatus", "=", "C").and(new QFilter("examresult", "!=", "1")));// 已审核, 且审核结果不是通过
				// 已生成即可。
				filter.or(new QFilter("auditstatus", "=", "A"));
				filter.or(new QFilter("auditstatus", "=", "D"));// 已终止
			}											
			String searchText = cache.get("searchText");
			if (null != searchText && searchText.trim().length() > 0) {
				filter.and("supplier.name", "like", "%" + searchText + "%");
			}
			aptitudeExamObjs = getAptitudeExamObjs(filter);// 资质审核
			List<DynamicObject> aptitudeExamList=  Arrays.asList(aptitudeExamObjs);
			objsList.addAll(aptitudeExamList);
		}
		bindData(objsList);
		boolean enableNewAccessFlow = SrmCommonUtil.enableNewAccessFlow();
		List<String> nodeShowList = getNodeShowList(enableNewAccessFlow);
		// Step matching needs aptitude rows. When only registrations are loaded, aptitudeExamObjs
		// stays null and this block is skipped.
		if(isAptitude){
			if(enableNewAccessFlow){
				matchExamStatusWithNewNodeFlow(aptitudeExamObjs,nodeShowList);
			}else{
				matchExamStatus(aptitudeExamObjs);
			}
		}

	}
	
	/**
	 * 获取预设节点的编码
	 * @return
	 */
	private List<String> getPresetNodeNumber() {
		// Bill types that have fixed columns on the card, and so are left out of the custom node
		// columns.
		List<String> objectNumbers = new ArrayList<>(5);
		objectNumbers.add("srm_aptitudeexam");
		objectNumbers.add("srm_sceneexam");
		objectNumbers.add("srm_sampleexam");
		objectNumbers.add("srm_materialexam");
		objectNumbers.add("srm_supapprove");
		return objectNumbers;
	}

	/**
	 * 初始化面板数量 查出不同状态下的数量 放置到面板中显示
	 */
	private void initNumData() {
		// Each count is built from its own list, so the org filter permOrgFilter adds never
		// reaches another count. When permOrgFilter returns null, the count stays 0.
		IDataModel model = this.getModel();
		IPageCache cache = this.getPageCache();
		// 过滤条件
		String searchText = cache.get("searchText");

		// 资质审核
		QFilter aptFilter = new QFilter("auditstatus", "=", "A");// 已生成
		aptFilter.or(new QFilter("auditstatus", "=", "B"));
		
		QFilter pendingSubmitRFIFilter = new QFilter("billstatus", "=", "C");// 单据状态
		// Pending RFI means bill status C and haveconfirm either "N" or a single space.
		pendingSubmitRFIFilter.and(new QFilter("haveconfirm", "=", "N").or("haveconfirm", "=", " "));// 是否确认
		
		if (null != searchText && searchText.trim().length() > 0) {
			// aptFilter is created once, so this search condition applies to the aptitude count
			// and to all four step counts below.
			aptFilter.and("supplier.name", "like", "%" + searchText + "%");
			pendingSubmitRFIFilter.and("suppliername", "like", "%" + searchText + "%");
		}
		QFilter[] qptFilters = permOrgFilter(new ArrayList<QFilter>() {
			{
				add(aptFilter);
			}
		}, "", "srm_aptitudeexam");
		int aptCount = 0;
		if (null != qptFilters) {
			// ORMUtil.getCount returns a value that is cast to int, so counts above the int range
			// would wrap.
			aptCount = (int) ORMUtil.getCount(qptFilters, "srm_aptitudeexam");
		}
		// 注册
		QFilter supRegFilter = new QFilter("auditstatus", "=", "B");
		if (null != searchText && searchText.trim().length() > 0) {
			supRegFilter.and("name", "like", "%" + searchText + "%");
		}
		QFilter[] supRegFilters = permOrgFilter(new ArrayList<QFilter>() {
			{
				add(supRegFilter);
			}
		}, "", "srm_supplierreg");
		int supRegCount = 0;
		if (null != supRegFilters) {
			supRegCount = (int) ORMUtil.getCount(supRegFilters, "srm_supplierreg");
		}
		// 现场
		QFilter[] sceneRegFilters = permOrgFilter(new ArrayList<QFilter>() {
			{
				add(aptFilter);
			}
		}, "", "srm_sceneexam");
		int sceneRegCount = 0;
		if (null != sceneRegFilters) {
			sceneRegCount = (int) ORMUtil.getCount(sceneRegFilters, "srm_sceneexam");
		}

		// 样品
		QFilter[] sampleFilters = permOrgFilter(new ArrayList<QFilter>() {
			{
				add(aptFilter);
			}
		}, "", "srm_sampleexam");
		int sampleCount = 0;
		if (null != sampleFilters) {
			sampleCount = (int) ORMUtil.getCount(sampleFilters, "srm_sampleexam");
		}
		// 物料测试
		QFilter[] matExamFilters = permOrgFilter(new ArrayList<QFilter>() {
			{
				add(aptFilter);
			}
		}, "", "srm_materialexam");
		int matExamCount = 0;
		if (null != matExamFilters) {
			matExamCount = (int) ORMUtil.getCount(matExamFilters, "srm_materialexam");
		}
		// 供应商准入
		QFilter[] approveFilters = permOrgFilter(new ArrayList<QFilter>() {
			{
				add(aptFilter);
			}
		}, "", "srm_supapprove");
		int approveCount = 0;
		if (null != approveFilters) {
			approveCount = (int) ORMUtil.getCount(approveFilters, "srm_supapprove");
		}
		
		// 待提交RFI
		QFilter[] pendingSubmitRFIFilters = permOrgFilter(new ArrayList<QFilter>() {
			{
				add(pendingSubmitRFIFilter);
			}
		}, "", "srm_issuerfi");
		int pendingSubmitRFICount = 0;
		if (null != pendingSubmitRFIFilters) {
			pendingSubmitRFICount = (int) ORMUtil.getCount(pendingSubmitRFIFilters, "srm_issuerfi");
		}
		
		model.setValue("pendingsubmitrfinum", pendingSubmitRFICount);
		model.setValue("supregnum", supRegCount);
		model.setValue("aptitudeexamnum", aptCount);
		model.setValue("scenenum", sceneRegCount);
		model.setValue("samplenum", sampleCount);
		model.setValue("matexamnum", matExamCount);
		model.setValue("approvenum", approveCount);
	}

	private Map<String, String> getNodeMap() {
		// Loads only access nodes with status "1" and maps bizobject_id to display name. In the
		// LinkedHashMap a repeated bizobject keeps its first position but takes the later name.
		QFilter qFilter = new QFilter("status", "=", "1");
		Map<Object, DynamicObject> dynamicObjects = BusinessDataServiceHelper.loadFromCache("srm_accessnode", "id,name,bizobject", qFilter.toArray(), "id");
		Map<String,String> nodeMap = new LinkedHashMap<String,String>(dynamicObjects.size());
		for(DynamicObject object:dynamicObjects.values()){
			String objectnumber = object.getString("bizobject_id");
			String name = object.getString("name");
			nodeMap.put(objectnumber,name);
		}
		return nodeMap;
	}
	/**
	 * 获取资质审核单据
	 * 
	 * @param filter
	 * @return
	 */
	private DynamicObject[] getAptitudeExamObjs(QFilter filter) {
		// Besides the supplier and category fields, this loads the entry_node entries that
		// getNodeStatusMap reads for the new flow.
		String selectProperties = "billno,billdate,org,auditstatus,supplier.name,supplier.linkman,supplier.phone,supplier."
		    		+"org,supplier.auditdate,bizpartner.id,bizpartner.picturefield,entertype,entryentity.category,entry_node,"
		    		+ "entry_node.id,entry_node.nodestatus,entry_node.nodebilldate,entry_node.accessnode";
		QFilter[] filters = permOrgFilter(new ArrayList<QFilter>(1) {
			{
				add(filter);
			}
		}, "", "srm_aptitudeexam");
		// No permission filter means the current user sees no aptitude exams, so an empty array is
		// returned and no rows are bound.
		if (null == filters) {
			return new DynamicObject[0];
		}

		return BusinessDataServiceHelper.load("srm_aptitudeexam", selectProperties, filters);

	}

	/**
	 * 获取供应商注册数据
	 * 
	 * @param filter
	 * @return
	 */
	private DynamicObject[] getSupRegObjs(QFilter filter) {
		String selectProperties = "name,number,linkman,phone,createtime,org,auditstatus,supplier,bizpartner.id,bizpartner.picturefield";
		QFilter[] qFilters = permOrgFilter(new ArrayList<QFilter>(1){
			{
				add(filter);
			}
		}, "", "srm_supplierreg");
		// Same rule as for aptitude exams: without a permission filter no registrations are
		// returned.
		if (null == qFilters) {
			return new DynamicObject[0];
		}
		return BusinessDataServiceHelper.load("srm_supplierreg", selectProperties, qFilters);

	}

	/**
	 * 指定对象 获取动态对象
	 * 
	 * @param entityKey 单据标识
	 * @param filter
	 * @return
	 */
	private DynamicObject[] getObjs(String entityKey, QFilter filter) {
		// Loads only the fields that status matching needs, plus the "aptitudeno" link back to the
		// aptitude exam.
		String selectProperties = "billno,billdate,org,auditstatus,supplier,aptitudeno";
		return BusinessDataServiceHelper.load(entityKey, selectProperties, new QFilter[] { filter });

	}

	/**
	 * 组装资质审核单过滤
	 * 
	 * @param aptExamBillNoList
	 * @return
	 */
	private QFilter getQFilter(List<Long> aptExamBillNoList) {
		// Despite the parameter name, the list holds aptitude exam ids, matched against each step
		// bill's "aptitudeno" reference.
		return new QFilter("aptitudeno", "in", aptExamBillNoList);

	}

	/**
	 * 绑定面板数据
	 * 
	 * @param objs
	 */
	private void bindData(List<DynamicObject> objs) {
		// Rebuilds the entry from scratch: existing rows are deleted and values are collected
		// column by column with row index i, then created in one batch. beginInit and endInit
		// bracket the whole rewrite.
		TableValueSetter vs = new TableValueSetter();
		AbstractFormDataModel model = (AbstractFormDataModel) this.getModel();
		this.getModel().beginInit();
		model.deleteEntryData("entryentity");
		int i = 0;
		for (DynamicObject obj : objs) {
			String entityName = obj.getDataEntityType().getName();
			DynamicObject bizPartner = obj.getDynamicObject("bizpartner");
			// Any bill with a bizpartner picture gets an image, whichever type it is.
			if(null != bizPartner) {
				String pictureField = bizPartner.getString("picturefield");
				if(null != pictureField && pictureField.trim().length()>0) {
					vs.set("supimg",pictureField,i);
				}
			}		
			if ("srm_aptitudeexam".equals(entityName)) {
				DynamicObject supplier = obj.getDynamicObject("supplier");
				if (null != supplier) {
					vs.set("supplier", supplier.getString("name"), i);
					Date createTime = supplier.getDate("createtime");
					if (null != createTime) {
						vs.set("createtime", DateUtil.date2str(createTime, "yyyy-MM-dd"), i);
					}
					vs.set("linkman", supplier.getString("linkman"), i);
					vs.set("phone", supplier.get("phone"), i);
					Date auditDate = supplier.getDate("auditdate");
					if (null != auditDate) {
						vs.set("auditdate", DateUtil.date2str(auditDate, "yyyy-MM-dd"), i);
					}
					DynamicObject org = supplier.getDynamicObject("org");
					if (null != org) {
						vs.set("org", org.getPkValue(), i);
					}
				}
				String category = getCategory(obj);// 物料分类
				vs.set("category", category, i);
				DynamicObject entryType = obj.getDynamicObject("entertype");// 准入类型
				if (null != entryType) {
					vs.set("entertype", entryType.getString("name"), i);
				}
				// A row built from an aptitude exam has registration marked completed; the
				// aptitude status maps C to "1", D to "4" and anything else to "2".
				vs.set(REG_STATUS, "1", i);// 注册状态赋值 已完成
				String auditStatus = obj.getString("auditstatus");
				if ("C".equals(auditStatus)) {
					vs.set(APTITUDEEXAM_STATUS, "1", i);// 准入状态赋值
				} else if ("D".equals(auditStatus)) {
					vs.set(APTITUDEEXAM_STATUS, "4", i);// 已终止
				} else {
					vs.set(APTITUDEEXAM_STATUS, "2", i);// 准入状态赋值 待提交
				}
				Date billDate = obj.getDate("billdate");
				if (null != billDate) {
					vs.set("admitdate", DateUtil.date2str(billDate, "yyyy-MM-dd"), i);
				}
				// The aptitude id stored here is the key that every later status matching step
				// uses to find the row's data.
				vs.set(APTITUDE_BILLID, obj.getPkValue(), i);
				vs.set("srcbillno", obj.getString("billno"), i);
			} else if ("srm_supplierreg".equals(entityName)) {
				vs.set("supplier", obj.getString("name"), i);
				DynamicObject org = obj.getDynamicObject("org");
				if (null != org) {
					vs.set("org", org.getPkValue(), i);
				}
				Date createTime = obj.getDate("createtime");
				if (null != createTime) {
					vs.set("createtime", DateUtil.date2str(createTime, "yyyy-MM-dd"), i);
				}
				vs.set("phone", obj.get("phone"), i);
				vs.set("linkman", obj.getString("linkman"), i);
				String auditStatus = obj.getString("auditstatus");
				// A registration with status B is pending submit and its aptitude step is pending
				// generation. Status D marks the aptitude step terminated; other statuses leave
				// both fields unset.
				if ("B".equals(auditStatus)) {
					vs.set(REG_STATUS, "2", i);// 注册状态赋值 待提交
					vs.set(APTITUDEEXAM_STATUS, "3", i);// 准入状态赋值 待生成
				} else if ("D".equals(auditStatus)) {
					vs.set(APTITUDEEXAM_STATUS, "4", i);// 已终止
				}
				vs.set(SUPREG_BILLID, obj.getPkValue(), i);
			}
			// i advances for every object, whatever its type, so row i always matches list element
			// i.
			i++;
		}
		model.batchCreateNewEntryRow("entryentity", vs);
		this.getModel().endInit();
		this.getView().updateView("entryentity");
	}

	/**
	 * 获取单元格中物料的分类
	 * 
	 * @param obj
	 * @return
	 */
	private String getCategory(DynamicObject obj) {
		// Joins category names, each followed by ';'. For categories X and Y the result is "X;Y;",
		// and no categories gives "".
		StringBuilder categorySb = new StringBuilder();
		DynamicObjectCollection entrys = obj.getDynamicObjectCollection("entryentity");
		for (DynamicObject entry : entrys) {
			DynamicObject category = entry.getDynamicObject("category");
			if (null != category) {
				categorySb.append(category.get("name")).append(';');
			}
		}
		return categorySb.toString();
	}

	/**
	 * 匹配准入单状态
	 * 
	 * @param aptitudeExamObjs
	 */
	private void matchExamStatus(DynamicObject[] aptitudeExamObjs) {
		// Status matching for the older flow. Step bills linked to the given exams are loaded once
		// and keyed by aptitude id, then every row's step columns are written.
		List<Long> aptExamBillIdList = DynamicObjectUtil.array2ListId(aptitudeExamObjs, "id");
		QFilter filter = getQFilter(aptExamBillIdList);// 获取过滤器
		// 现场
		DynamicObject[] sceneObjs = getObjs("srm_sceneexam", filter);
		Map<Long, DynamicObject> sceneObjsMap = dynamicObject2Map(sceneObjs, "aptitudeno");
		// 样品
		DynamicObject[] sampleObjs = getObjs("srm_sampleexam", filter);
		Map<Long, DynamicObject> sampleObjsMap = dynamicObject2Map(sampleObjs, "aptitudeno");
		// 物料测试单
		DynamicObject[] materialObjs = getObjs("srm_materialexam", filter);
		Map<Long, DynamicObject> materialObjsMap = dynamicObject2Map(materialObjs, "aptitudeno");
		// 准入单
		DynamicObject[] approveObjs = getObjs("srm_supapprove", filter);
		Map<Long, DynamicObject> approveObjsMap = dynamicObject2Map(approveObjs, "aptitudeno");
		// 面板行赋值
		IDataModel model = this.getModel();
		int rowCount = model.getEntryRowCount("entryentity");
		DynamicObjectCollection entry = model.getDataEntity(Boolean.TRUE).getDynamicObjectCollection("entryentity");
		// Ids are taken from the current rows, so registration rows add their default id (0 when
		// aptitudebillid was never set) to the list.
		List<Long> aptitudebillids = entry.stream().map(x -> x.getLong("aptitudebillid")).collect(Collectors.toList());
		// Reloads the exams with their has-step flags and category entries; setStatus with flags
		// reads these.
		DynamicObject[] aptitudeexamsArrays = BusinessDataServiceHelper.load("srm_aptitudeexam", "id,hasscene,hassample,hasmaterial,hasapprove,entryentity,entryentity.category,entryentity.category.id",
				new QFilter[] { new QFilter("id", "in", aptitudebillids) });
		List<DynamicObject> aptitudeexams = CollectionUtils.arrayToList(aptitudeexamsArrays);
		// 查询出指定准入单据的下游单据
		DynamicObjectCollection existCurSceneBill = querybillByAptitudebillids("srm_sceneexam", aptitudebillids);
		DynamicObjectCollection existCurSampleexamBills = querybillByAptitudebillids("srm_sampleexam", aptitudebillids);
		DynamicObjectCollection existCurMaterialexamBills = querybillByAptitudebillids("srm_materialexam", aptitudebillids);
		DynamicObjectCollection existCurSupapproveBills = querybillByAptitudebillids("srm_supapprove", aptitudebillids);
		ISrmCategoryConfigService iSrmCategoryConfigService = new SrmCategoryConfigService();
		// When category configuration is on, exams without category entries take sample, material
		// test and approval status from the linked bill's audit status instead of from the flags.
		boolean isCategoryConfig = iSrmCategoryConfigService.isCategoryConfig();
		for (int i = 0; i < rowCount; i++) {
			DynamicObject row = model.getEntryRowEntity("entryentity", i);
			if (isCategoryConfig) {
				Long srcBillId = row.getLong("aptitudebillid");
				DynamicObject sceneObj = sceneObjsMap.get(srcBillId);
				setStatus("srm_sceneexam", srcBillId, "hasscene", SCENEEXAM_STATUS, "sceneexamdate", i, existCurSceneBill, aptitudeexams);
				model.setValue(SCENE_BILLID, null == sceneObj ? 0L : sceneObj.getPkValue(), i);					
					// 样品
					if (srcBillId != 0) {
						DynamicObject aptitudeexamDyo = null;
						// Linear search through the loaded exams for this row's exam; if none
						// matches, size stays 0 and the bill-based status is used.
						for (int j = 0; j < aptitudeexamsArrays.length; j++) {
							if (srcBillId.equals(aptitudeexamsArrays[j].getLong("id"))) {
								aptitudeexamDyo = aptitudeexamsArrays[j];
							}
						}
						int size = 0;
						DynamicObjectCollection entryentity=null;
						if (aptitudeexamDyo != null) {
							entryentity = aptitudeexamDyo.getDynamicObjectCollection("entryentity");
							size = entryentity.size();
						}
						DynamicObject sampleObj = sampleObjsMap.get(srcBillId);
						if (size == 0) {
							setStatus(sampleObj, SAMPLEEXAM_STATUS, "sampleexamdate", i);
						} else {
							setStatus("srm_sampleexam", srcBillId, "hassample", SAMPLEEXAM_STATUS, "sampleexamdate", i, existCurSampleexamBills, aptitudeexams);
						}
						model.setValue(SAMPLE_BILLID, null == sampleObj ? 0L : sampleObj.getPkValue(), i);
						// 物料测试
						DynamicObject materialObj = materialObjsMap.get(srcBillId);
						if (size == 0) {
							setStatus(materialObj, MATERIALEXAM_STATUS, "materialexamdate", i);
						} else {
							setStatus("srm_materialexam", srcBillId, "hasmaterial", MATERIALEXAM_STATUS, "materialexamdate", i, existCurMaterialexamBills, aptitudeexams);
						}
						model.setValue(MATERIALEXAM_BILLID, null == materialObj ? 0L : materialObj.getPkValue(), i);
						// 准入
						DynamicObject approveObj = approveObjsMap.get(srcBillId);
						if (size == 0) {
							setStatus(approveObj, SUPAPPROVE_STATUS, "approveexamdate", i);
						} else {
							setStatus("srm_supapprove", srcBillId, "hasapprove", SUPAPPROVE_STATUS, "approveexamdate", i, existCurSupapproveBills, aptitudeexams);
						}
						model.setValue(SUPAPPROVE_BILLID, null == approveObj ? 0L : approveObj.getPkValue(), i);
					}
			}else{
				Long srcBillId = row.getLong("aptitudebillid");
				DynamicObject sceneObj = sceneObjsMap.get(srcBillId);
				setStatus("srm_sceneexam", srcBillId, "hasscene", SCENEEXAM_STATUS, "sceneexamdate", i, existCurSceneBill, aptitudeexams);
				model.setValue(SCENE_BILLID, null == sceneObj ? 0L : sceneObj.getPkValue(), i);
				// 样品
				DynamicObject sampleObj = sampleObjsMap.get(srcBillId);
				setStatus("srm_sampleexam", srcBillId, "hassample", SAMPLEEXAM_STATUS, "sampleexamdate", i, existCurSampleexamBills, aptitudeexams);
				model.setValue(SAMPLE_BILLID, null == sampleObj ? 0L : sampleObj.getPkValue(), i);
				// 物料测试
				DynamicObject materialObj = materialObjsMap.get(srcBillId);
				setStatus("srm_materialexam", srcBillId, "hasmaterial", MATERIALEXAM_STATUS, "materialexamdate", i, existCurMaterialexamBills, aptitudeexams);
				model.setValue(MATERIALEXAM_BILLID, null == materialObj ? 0L : materialObj.getPkValue(), i);
				// 准入
				DynamicObject approveObj = approveObjsMap.get(srcBillId);
				// With category configuration off, approval always follows the approval bill's own
				// audit status, while the other three steps use the flags.
				setStatus(approveObj, SUPAPPROVE_STATUS, "approveexamdate", i);
				model.setValue(SUPAPPROVE_BILLID, null == approveObj ? 0L : approveObj.getPkValue(), i);
			}
		}

	}

	/**
	 * Results are sorted by billdate ascending, so the last element of any filtered subset is the
	 * one with the latest date.
	 */
	public DynamicObjectCollection querybillByAptitudebillids(String billType, List<Long> aptitudebillids) {
		return QueryServiceHelper.query(billType, "id,billdate,aptitudeno", new QFilter[] { new QFilter("aptitudeno", "in", aptitudebillids) },
				"billdate");

	}

	/**
	 * 设置状态单据不为空具备
	 * 
	 * @param obj
	 * @param pro
	 * @param datePro
	 * @param i
	 */
	private void setStatus(DynamicObject obj, String pro, String datePro, int i) {
		// Maps the bill's audit status to a row status: C gives "1", D gives "4" and anything else
		// "2"; no bill gives "3" and leaves the date untouched.
		IDataModel model = this.getModel();
		if (null != obj) {
			String auditStatus = obj.getString("auditstatus");
			if ("C".equals(auditStatus)) {
				model.setValue(pro, "1", i);// 已完成
			} else if ("D".equals(auditStatus)) {
				model.setValue(pro, "4", i);// 已终止
			} else {
				model.setValue(pro, "2", i);// 待提交
			}
			Date billDate = obj.getDate("billdate");
			if (null != billDate) {
				model.setValue(datePro, DateUtil.date2str(billDate, "yyyy-MM-dd"), i);// 单据日期赋值
			}
		} else {
			model.setValue(pro, "3", i);// 待生成
		}

	}

	private void setStatus(String billType, Long aptitudeId, String isCompletedField, String pro, String datePro, int i, DynamicObjectCollection bills,
			List<DynamicObject> aptitudeexams) {
		IDataModel model = this.getModel();
		// Later writes override earlier ones, so the result ranks "1" above "2" above "3".
		// Example: a linked bill exists and the flag is false, so the status ends as "2".
		model.setValue(pro, "3", i);// 待生成
		List<DynamicObject> existCurStepBill = bills.stream().filter(x -> {
			// aptitudeId is unboxed for ==, so this compares numbers. Bills with no aptitude
			// reference (0) never match.
			return aptitudeId == x.getLong("aptitudeno") && x.getLong("aptitudeno") != 0l;
		}).collect(Collectors.toList());
		// 是否存在对应的业务单据
		if (existCurStepBill != null && !existCurStepBill.isEmpty()) {
			model.setValue(pro, "2", i);// 待提交
		}
		List<DynamicObject> completedExams = aptitudeexams.stream().filter(x -> {
			// The isCompletedField flag, such as "hasscene", marks the step completed even when
			// no linked bill exists.
			return aptitudeId == x.getLong("id") && x.getBoolean(isCompletedField);
		}).collect(Collectors.toList());
		if (completedExams.size() > 0) {
			model.setValue(pro, "1", i);// 已完成
		}
		if (existCurStepBill != null && !existCurStepBill.isEmpty()) {
			// Because the query sorted by billdate, the last bill gives the latest date shown for
			// this step.
			DynamicObject lastDyo = existCurStepBill.get(existCurStepBill.size() - 1);
			if (lastDyo != null) {
				Date lastTime = lastDyo.getDate("billdate");
				model.setValue(datePro, DateUtil.date2str(lastTime, "yyyy-MM-dd"), i);// 单据日期赋值
			}
		}
	}

	/**
	 * 将动态对象数组转化成Map
	 * 
	 * @param pro
	 *            转化成key的属性名
	 * @param objs
	 * @return
	 */
	private Map<Long, DynamicObject> dynamicObject2Map(DynamicObject[] objs, String pro) {
		// Keys each object by the primary key of the reference named by pro. Objects with no
		// reference are skipped, and when several share one key, the last one wins.
		Map<Long, DynamicObject> objsMap = new HashMap<>();
		for (DynamicObject obj : objs) {
			Object val = obj.get(pro);
			if (null != val && val instanceof DynamicObject) {
				objsMap.put(Long.parseLong(((DynamicObject) val).getPkValue().toString()), obj);
			}
		}
		return objsMap;

	}
	
	/**
	 * 将动态对象数组转化成Map<String, List<DynamicObject>>
	 * 
	 * @param pro
	 *            转化成key的属性名
	 * @param objs
	 * @return
	 */
	@SuppressWarnings("unused")
	private Map<String, List<DynamicObject>> getAllAuditDynamicObject2Map(DynamicObject[] objs, String pro) {
		Map<String, List<DynamicObject>> objsMap = new HashMap<String, List<DynamicObject>>(32);
		for (DynamicObject obj : objs) {
			Object val = obj.get(pro);
			if (null != val && val instanceof DynamicObject) {
				String key = ((DynamicObject) val).getPkValue().toString();
				List<DynamicObject> tmpList = objsMap.get(key);
				tmpList.add(obj);
				objsMap.put(key, tmpList);
			}
		}
		return objsMap;
	}

	@Override
	public void search(SearchEnterEvent searchEvt) {
		// The text is stored as typed, untrimmed; a null or blank search clears the word so that
		// later loads are unfiltered.
		String text = searchEvt.getText();
		IPageCache cache = this.getPageCache();
		if (null != text && text.trim().length() > 0) {
			cache.put("searchText", text);
		}else{
			cache.remove("searchText");
		}
		// Both loaders run again, so the panel-only filter state in "isFilterApti" is kept in the
		// cache but ignored here; initData reads it only when aptitude rows are loaded.
		initData(true,true);// 重新初始化界面
		initNumData();// 重新初始化面板界面
	}

	/**
	 * 取得当前用户可见的组织范围的过滤条件
	 * 
	 * @param qFilters
	 * @param orgNameFilterStr
	 * @param entitykey
	 * @return
	 */
	@SuppressWarnings("serial")
	public QFilter[] permOrgFilter(ArrayList<QFilter> qFilters, String orgNameFilterStr, String entitykey) {
		// Returns the given filters plus an org filter, or null. Callers treat null as "nothing
		// visible" and show empty rows or a zero count.
		QFilter qFilter = null;
		if (null == qFilters || StringUtils.isEmpty(entitykey)) {
			return null;
		}
		// With no field name given, filters use "org.id"; a non-blank orgNameFilterStr replaces
		// it.
		String orgFilterStr = "org.id";
		if (StringUtils.isNotBlank(orgNameFilterStr)) {
			orgFilterStr = orgNameFilterStr;
		}
		Map<String, Object> resultMap = OrgUtil.getCurrentUserAllViewPermOrgs(entitykey);
		List<Long> permOrgIds = new ArrayList<Long>(1);
		if (null != resultMap && resultMap.containsKey("hasAllOrgPerm")) {
			Boolean hasAllOrgPerm = (Boolean) resultMap.get("hasAllOrgPerm");
			// Limited permission adds an "in" filter over the permitted org ids to the caller's
			// list, changing that list.
			if (null != hasAllOrgPerm && !hasAllOrgPerm) {
				permOrgIds = (List<Long>) resultMap.get("hasPermOrgIds");
				qFilter = new QFilter(orgFilterStr, "in", permOrgIds);
				qFilters.add(qFilter);
				return qFilters.toArray(new QFilter[qFilters.size()]);
			} else if (null != hasAllOrgPerm && hasAllOrgPerm) {
				// Full org permission returns the caller's filters unchanged.
				return qFilters.toArray(new QFilter[qFilters.size()]);
			}
		}
		// Reached when the permission result is missing, lacks "hasAllOrgPerm", or holds null for
		// it.
		return null;
	}

}
