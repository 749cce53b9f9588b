/*
 * Exposes BOM HTTP endpoints by @WebMethod path, each reading its parameters and delegating to
 * GlobalLogics. Version edits and status changes go to getBomVersion(), while BOM headers and
 * material lines go to getBom(). Most JsonParams endpoints wrap results with BackResult.success or
 * BackResult.data, whereas the QueryParams endpoints and getAllWlByBomVersion return the boolean,
 * Record or RecordSet directly.
 */
package com.mirifen.repertory.bom;

import com.mirifen.basedevss.base.data.Record;
import com.mirifen.basedevss.base.data.RecordSet;
import com.mirifen.basedevss.base.web.QueryParams;
import com.mirifen.basedevss.base.web.webmethod.WebMethod;
import com.mirifen.common.GlobalLogics;
import com.mirifen.common.PortalContext;
import com.mirifen.repertory.channel.entity.BackResult;
import com.mirifen.repertory.channel.utils.JsonParams;
import com.mirifen.repertory.channel.utils.http.PreparedFilterServlet;

import java.io.UnsupportedEncodingException;

import javax.servlet.http.HttpServletRequest;

/**
 * Servlet implementation class BomServlet
 */
public class BomServlet extends PreparedFilterServlet {
	
	@WebMethod("bom/update_version_number")
	public Object update_version_number(JsonParams q) {
		String bomVersionId = q.checkGetString("BOM_VERSION_ID");
		String VERSION_NUMBER = q.checkGetString("VERSION_NUMBER");
		boolean s = GlobalLogics.getBomVersion().update_version_number(bomVersionId, VERSION_NUMBER);
		return BackResult.success(s);
	}
	
	@WebMethod("bom/update_version_remark")
	public Object update_version_remark(JsonParams q) {
		String bomVersionId = q.checkGetString("BOM_VERSION_ID");
		String REMARK = q.checkGetString("REMARK");
		boolean s = GlobalLogics.getBomVersion().update_version_remark(bomVersionId, REMARK);
		return BackResult.success(s);
	}
	
	@WebMethod("bom/update_version_name")
	public Object update_version_name(JsonParams q) {
		String bomVersionId = q.checkGetString("BOM_VERSION_ID");
		String VERSION_NAME = q.checkGetString("VERSION_NAME");
		boolean s = GlobalLogics.getBomVersion().update_version_name(bomVersionId, VERSION_NAME);
		return BackResult.success(s);
	}
	
	@WebMethod("bom/copy_version_by_versionId")
	public Object copy_version_by_versionId(JsonParams q) {
		String bomVersionId = q.checkGetString("BOM_VERSION_ID");
		boolean s = GlobalLogics.getBomVersion().copy_version_by_versionId(bomVersionId);
		return BackResult.success(s);
	}
	
	@WebMethod("bom/create_bom_version")
	public Object create_bom_version(JsonParams q) {
		
		String REMARK = q.checkGetString("REMARK");
		String VERSION_NAME = q.checkGetString("VERSION_NAME");
		String PRO_ID = q.checkGetString("PRO_ID");
		// The client supplies no version number: it is generated from PRO_ID and turned into a
		// string by concatenation with "", so a generated 3 is passed on as "3".
		String VERSION_NUMBER = GlobalLogics.getBomVersion().genVersionNumber(PRO_ID)+"";
		boolean s = GlobalLogics.getBomVersion().create_bomVersion(VERSION_NUMBER, REMARK, VERSION_NAME, PRO_ID);
		return BackResult.success(s);
	}
	
	@WebMethod("bom/update_bomVersion_status")
	public Object update_bomVersion_status(JsonParams q) {
		
		String STATUS = q.checkGetString("STATUS");
		String BOM_VERSION_ID = q.checkGetString("BOM_VERSION_ID");
		// STATUS is passed on as the raw request string.
		boolean s = GlobalLogics.getBomVersion().update_bomVersion_status(BOM_VERSION_ID, STATUS);
		return BackResult.success(s);
	}
	
	@WebMethod("bom/update_bom_status")
	public Object update_bom_status(JsonParams q) {
		
		String STATUS = q.checkGetString("STATUS");
		String BOM_ID = q.checkGetString("BOM_ID");
		// The BOM's own status also goes through the version logic, not getBom().
		boolean s = GlobalLogics.getBomVersion().update_bom_status(BOM_ID, STATUS);
		return BackResult.success(s);
	}
	
	@WebMethod("bom/delete_bom_version")
	public Object delete_bom_version(JsonParams q) {
		
		String BOM_VERSION_ID = q.checkGetString("BOM_VERSION_ID");
		boolean s = GlobalLogics.getBomVersion().delete_bom_version(BOM_VERSION_ID);
		return BackResult.success(s);
	}
	
	
	@WebMethod("bom/delete_pro_bom")
	public boolean delete_pro_bom (HttpServletRequest req, QueryParams qp) throws UnsupportedEncodingException {
		// getContext runs before the parameters are read, and its return value is not used.
		PortalContext.getContext(req, qp, false, false);

		String BOM_ID = qp.checkGetString("BOM_ID");

		// Soft deletes through deleteProBom, returning true when a row was updated.
		return GlobalLogics.getBom().deleteProBom(BOM_ID);
	}

	@WebMethod("bom/single_pro_bom")
	public Record single_project_bom(HttpServletRequest req, QueryParams qp) throws UnsupportedEncodingException {
		PortalContext.getContext(req, qp, false, false);

		String BOM_ID = qp.checkGetString("BOM_ID");
		return GlobalLogics.getBom().getSingleProBom(BOM_ID);
	}

	@WebMethod("bom/all_pro_bom")
	public Object all_pro_bom(JsonParams q) throws UnsupportedEncodingException {

		String PRO_ID = q.checkGetString("PRO_ID");

		// The record holds the version and bom maps, both keyed by BOM_VERSION_ID.
		Record data = GlobalLogics.getBom().getAllProBom(PRO_ID);
		return BackResult.data(data);
	}

	/**
	 * No getContext call here, unlike delete_pro_bom; WL_ID may list several comma-separated
	 * material ids to remove in one call.
	 */
	@WebMethod("bom/delete_pro_bom_wl")
	public boolean delete_pro_bom_wl(HttpServletRequest req, QueryParams qp) throws UnsupportedEncodingException {
		String BOM_ID = qp.checkGetString("BOM_ID");
	    String WL_ID = qp.checkGetString("WL_ID");

		boolean b = GlobalLogics.getBom().deleteBomWl(BOM_ID, WL_ID);
		
		return b;
	}
	
	@WebMethod("bom/all_pro_bom_wl")
	public RecordSet all_pro_bom_wl(HttpServletRequest req, QueryParams qp) throws UnsupportedEncodingException {
		String BOM_ID = qp.checkGetString("BOM_ID");

        // Returns material master rows for the BOM, without link quantities.
        return GlobalLogics.getBom().getAllBomWl(BOM_ID);
	}
	
	@WebMethod("bom/all_wl_by_bom")
	public RecordSet all_wl_by_bom(HttpServletRequest req, QueryParams qp)throws UnsupportedEncodingException{
		// A BOM_ID of "" or "999" returns the links of every BOM.
		String BOM_ID = qp.checkGetString("BOM_ID");
		return GlobalLogics.getBom().getAllWlByBomSel1(BOM_ID);
	}
	
	@WebMethod("bom/getAllWlByBomVersion")
	public RecordSet getAllWlByBomVersion(JsonParams qp){
		String BOM_VERSION_ID = qp.checkGetString("BOM_VERSION_ID");
		// Returns per-material WL_COUNT totals across all BOMs of the version.
		return GlobalLogics.getBom().getAllWlByBomVersion(BOM_VERSION_ID);
	}
	
}
