/*
 * Finds the city of a client IP through memcached and an IP-location HTTP service configured in
 * GlobalConfig, and reads the local host address. Lookup failures end in null or an empty string
 * rather than an exception.
 */
package com.mirifen.common;

import com.mirifen.basedevss.base.conf.GlobalConfig;
import com.mirifen.basedevss.base.data.Record;
import com.mirifen.basedevss.base.util.json.JsonUtils;
import com.mirifen.common.cache.SpyMemcachedUtil;
import com.mirifen.entity.t_sys_city;

import java.net.InetAddress;
import java.util.LinkedHashMap;

import javax.servlet.http.HttpServletRequest;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class LocalUtils {
    protected static Logger log = LoggerFactory.getLogger(LocalUtils.class);

    /**
     * 根据IP地址获取所在城市（如果存入缓存的话，缓存时间为一个月）
     *
     * @param request
     * @return
     */
    public static t_sys_city getCityByIp(HttpServletRequest request) {
        try {
            log.info("开始获取IP地址");
            // Any exception raised while reading the host is logged and turned into null.
            String ip = HttpRequest.getRemoteHost(request);
            log.info("获取IP地址：" + ip);
            return getCityByIp(ip);
        } catch (Exception e) {
            e.printStackTrace();
            log.info("获取IP地址异常：" + e.toString());
            return null;
        }
    }

    /**
     * 根据IP地址获取所在城市（如果存入缓存的话，缓存时间为一个月）
     *
     * @param ip
     * @return
     */
    public static t_sys_city getCityByIp(String ip) {
        try {
            // The cache key uses the whole ip string, commas included, while the query below sends
            // only its first part.
            t_sys_city city = (t_sys_city) SpyMemcachedUtil.getInstance().get("mirifen_ip_city_" + ip);
            if (city != null) return city;
            String cityUrl = GlobalConfig.get().getString("ip.location.url", "http://ip.taobao.com/service/getIpInfo.php");
            String s = HttpRequest.get(cityUrl, "ip=" + ip.split(",")[0]);
            Record r = JsonUtils.fromJson(s, Record.class);
            // When "data" is absent or null, the method returns null and caches nothing, so that
            // IP is fetched again on every call.
            if (r.has("data")) {
                if (r.get("data") != null) {
                    @SuppressWarnings("unchecked")
                    LinkedHashMap<String, String> rr = (LinkedHashMap<String, String>) r.get("data");
                    city = new t_sys_city();
                    // The id comes from matching the returned city name, so the name must match
                    // what the mall logic expects.
                    city.setCityId(GlobalLogics.getMallCommonLogic().getCityIdByCityName(rr.get("city")));
                    city.setCityName(rr.get("city"));
                    // The expiry is 60*60*24*30 = 2,592,000, which is thirty days when read as
                    // seconds.
                    SpyMemcachedUtil.getInstance().put("mirifen_ip_city_" + ip, city,
                            60 * 60 * 24 * 30);
                    return city;
                }
                return null;
            }
            return null;
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * 获取本机IP
     *
     * @return
     */
    public static String getLocalIp() {
        InetAddress ia = null;
        // Stays empty if the local host lookup throws.
        String localip = "";
        try {
            ia = InetAddress.getLocalHost();
            ia.getHostName();
            localip = ia.getHostAddress();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return localip;
    }


}
