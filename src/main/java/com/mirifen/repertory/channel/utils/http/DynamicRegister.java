package com.mirifen.repertory.channel.utils.http;

import com.mirifen.basedevss.base.util.DateUtils;
import com.mirifen.common.RecordCount;
import com.mirifen.repertory.channel.utils.LogService;
import com.mirifen.repertory.channel.utils.Tools;
import com.mirifen.repertory.channel.utils.sql.SqlEx;

import java.io.IOException;
import java.net.InetAddress;
import java.util.EnumSet;
import java.util.EventListener;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import javax.servlet.DispatcherType;
import javax.servlet.Filter;
import javax.servlet.FilterChain;
import javax.servlet.FilterConfig;
import javax.servlet.Servlet;
import javax.servlet.ServletException;
import javax.servlet.ServletRequest;
import javax.servlet.ServletRequestEvent;
import javax.servlet.ServletRequestListener;
import javax.servlet.ServletResponse;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.eclipse.jetty.servlet.ServletContextHandler;

public class DynamicRegister {
    private DynamicRegister() {
    }

    /**
     * Maps a user display name to the time string from DateUtils.now(). It is a concurrent map
     * because request threads write it through Current.getUser.
     */
    private static ConcurrentHashMap<String, Object> erpLogin = new ConcurrentHashMap<>();

    /**
     * Static fields initialise in textual order, so requestCount, whose constructor writes a
     * restart row to the database, is created after this singleton during class initialisation.
     */
    private static DynamicRegister register = new DynamicRegister();

    public static DynamicRegister getRegister() {
        return register;
    }

    private ServletContextHandler.Context servletContext;

    public ServletContextHandler.Context getContext() {
        return servletContext;
    }

    /**
     * If the same context is passed again, it returns early. Either way it returns this, so calls
     * can be chained.
     */
    public DynamicRegister setContext(ServletContextHandler.Context context) {
        if (servletContext == context) {
            return this;
        }
        this.servletContext = context;
        return this;
    }

    public static ConcurrentHashMap<String, Object> getErpLogin() {
        return erpLogin;
    }

    public void addServlet(String path, Servlet servlet) {
        servletContext.addServlet("_" + path, servlet).addMapping(path);
    }

    /**
     * The filter is mapped for every DispatcherType, and the true argument places it after filters
     * declared in the deployment descriptor.
     */
    public void addFilter(String path, Filter filter) {
        servletContext.addFilter("_" + path, filter).addMappingForUrlPatterns(
                EnumSet.allOf(DispatcherType.class), true, path);
    }


    public void addListener(EventListener eventListener) {
        servletContext.addListener(eventListener);
    }


    private RegisterFilter registerFilter = new RegisterFilter();
    private RegisterServlet registerServlet = new RegisterServlet();
    private RegisterListener registerListener = new RegisterListener();

    public void registerLog(){
        registerServlet.addServletPathLog("/global_log/*");
    }

    public void registerListener(){
        registerListener.addListenerRequest();
    }

    private class RegisterListener {
        /**
         * requestInitialized runs for each request before it reaches a servlet. It records the
         * request URL, which includes scheme and host but not the query string, through the
         * synchronized setApi, and then raises the total.
         */
        RegisterListener addListenerRequest() {
            addListener(new ServletRequestListener() {
                @Override
                public void requestDestroyed(ServletRequestEvent servletRequestEvent) {

                }

                @Override
                public void requestInitialized(ServletRequestEvent servletRequestEvent) {
                    HttpServletRequest req = (HttpServletRequest) servletRequestEvent.getServletRequest();
                    requestCount.setApi(req.getRequestURL().toString());
                    requestCount.requestCount++;
                }
            });

            return this;
        }
    }
    private class RegisterFilter {
        RegisterFilter addFilterGlobal(String path) {
            Filter filter = new Filter() {
                @Override
                public void init(FilterConfig filterConfig) throws ServletException {

                }

                @Override
                public void doFilter(ServletRequest req, ServletResponse res, FilterChain filterChain) throws IOException, ServletException {
                    filterChain.doFilter(req, res);
                }

                @Override
                public void destroy() {

                }
            };
            addFilter(path, filter);
            return this;
        }
    }


    private class RegisterServlet {
        RegisterServlet addServletPathLog(String path) {
            Servlet servlet = new PreparedFilterServlet() {
                @Override
                public void init() throws ServletException {
                    super.init();
                    getUnCheckedApiList().addAll(getInvokerApi());
                }

                @Override
                protected void doGet(HttpServletRequest req, HttpServletResponse resp) throws ServletException, IOException {

                    // GET is routed to doPost, so both methods log the same way.
                    doPost(req, resp);
                }

                @Override
                protected void doPost(HttpServletRequest req, HttpServletResponse resp) throws ServletException, IOException {
                    try {
                        // Traces like this: a URI of "/global_log/orders.log" splits into "",
                        // "global_log" and "orders.log"; index 2 becomes "orders.html". A shorter
                        // URI, or a thread with no stored request, throws; that exception is
                        // passed to addErrLog. No response body is written.
                        String path = Current.getHttp().getReq().getRequestURI().split("/")[2].replace(".log", ".html");
                        LogService.getService().addPathLog(path);
                    } catch (Exception e) {
                        LogService.getService().addErrLog(e, "addServletPathLog", "");
                    }
                }
            };

            addServlet(path, servlet);
            return this;
        }

    }


    private static RequestCount requestCount = new RequestCount();

    public static RequestCount getRequestCount() {
        return requestCount;
    }

    public static class RequestCount {
        private long requestCount = 0;
        private String beginTime = DateUtils.now();

        /**
         * Inserts a row into t_sys_log_restart with the begin time, host name, host address and a
         * type chosen by Tools.isOnlineServer. Any Throwable from the lookup or the insert is
         * swallowed, so the counter is still created.
         */
        RequestCount() {
            try {
                InetAddress address = InetAddress.getLocalHost();
                SqlEx.getExe().getSqlExecutorExtend().executeUpdate(
                        SqlEx.insert("t_sys_log_restart")
                                .column("CREATE_TIME", "HOST_NAME", "IP", "TYPE")
                                .value(beginTime, address.getHostName(), address.getHostAddress(), Tools.isOnlineServer() ? "服务器" : "个人")
                                .toString()
                );
            } catch (Throwable e){
            }
        }

        /**
         * Keyed by the hour text "MM-dd HH", for example "03-15 14". The key has no year, so the
         * same hour in different years shares a bucket.
         */
        private Map<String, RecordCount<Long>> apiHoursGroup = new HashMap<>();
        private RecordCount<Long> apiGroup = new RecordCount<>();

        /**
         * Takes the hour's RecordCount, or what Tools.safe supplies when the map has none, passes
         * one hit for the api to putGroupAutoSumLong, and stores it back. It then does the same on
         * the all-time group. The method is synchronized because both structures are plain,
         * non-concurrent objects.
         */
        synchronized void setApi(String api) {
            String hours = DateUtils.formatDate(DateUtils.now(), "MM-dd HH");
            RecordCount rc = Tools.safe(apiHoursGroup.get(hours), RecordCount.class);
            rc.putGroupAutoSumLong(api, 1l);
            apiHoursGroup.put(hours, rc);

            apiGroup.putGroupAutoSumLong(api, 1l);
        }

        /**
         * Returns the live map rather than a copy.
         */
        public Map<String, RecordCount<Long>> getApiHoursGroup() {
            return apiHoursGroup;
        }

        public RecordCount<Long> getApiGroup() {
            return apiGroup;
        }

        public long getRequestCount() {
            return requestCount;
        }

        public String getBeginTime() {
            return beginTime;
        }
    }

}
