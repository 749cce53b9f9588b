/*
 * Declares no members; all behaviour is inherited from PreparedFilterServlet.
 */
package com.mirifen.repertory.productEstimate.servlet;

import com.mirifen.repertory.channel.utils.http.PreparedFilterServlet;

public class SourceServlet extends PreparedFilterServlet {

}
