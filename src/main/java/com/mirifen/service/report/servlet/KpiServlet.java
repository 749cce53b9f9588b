/*
 * A Spring-registered servlet controller that declares no web methods beyond its
 * PreparedFilterServlet base.
 */
package com.mirifen.service.report.servlet;

import com.mirifen.repertory.channel.utils.http.PreparedFilterServlet;

import org.springframework.stereotype.Controller;

@Controller
public class KpiServlet extends PreparedFilterServlet{

}
