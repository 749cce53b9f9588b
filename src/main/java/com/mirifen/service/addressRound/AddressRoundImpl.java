/*
 * Keeps delivery-area polygons for each deliverer and city as rows of vertices, and answers
 * whether a point or a postal address falls inside them. Addresses become "lng,lat" strings
 * through an HTTP geocoding call; the location of the first entry in the JSON "geocodes" array is
 * used. Those coordinates feed the ray-casting test IsPtInPoly, which runs over vertex rows read
 * through the read executor. Inserts, deletes and SORT updates go through the write executor. Both
 * executors are built from fields that init sets, so init must run before any other method, and
 * destroy closes both factories. getDeliverAreaProvince separately builds a province, city and
 * deliverer tree from the area table, filling in names from system-wide lists.
 */
package com.mirifen.service.addressRound;

import com.mirifen.basedevss.base.conf.Configuration;
import com.mirifen.basedevss.base.conf.GlobalConfig;
import com.mirifen.basedevss.base.data.Record;
import com.mirifen.basedevss.base.data.RecordSet;
import com.mirifen.basedevss.base.log.Logger;
import com.mirifen.basedevss.base.sql.ConnectionFactory;
import com.mirifen.basedevss.base.sql.SQLExecutor;
import com.mirifen.basedevss.base.util.Initializable;
import com.mirifen.basedevss.base.util.RandomUtils;
import com.mirifen.common.GlobalLogics;
import com.mirifen.common.HttpRequest;
import com.mirifen.common.StringUtil;

import java.util.ArrayList;
import java.util.List;

import org.apache.commons.lang.StringUtils;
import org.codehaus.jackson.JsonNode;
import org.eclipse.jetty.util.UrlEncoded;

public class AddressRoundImpl implements  AddressRoundLogic,Initializable
{
    private static final Logger L = Logger.getLogger(AddressRoundImpl.class);

    private   ConnectionFactory connectionFactory;
    private   String db;
    /**
     * Vertex table with columns ID, DELIVER_ID, CITY_ID, GROUP_ID, LNG and LAT. Rows sharing a
     * GROUP_ID outline one polygon, and the order in which queries return them is taken as the
     * vertex order.
     */
    private   String deliverCityTable="t_sys_deliver_city";
    /**
     * Area table holding PROVINCE_ID, CITY_ID, DELIVER_ID and SORT. Within a city, SORT ranks
     * deliverers from low to high.
     */
    private   String kwAreaTable="t_sys_kw_area";
    /**
     * Both factories are obtained under the same "dbcp" name; the read side differs only in the
     * database name it reads from configuration.
     */
    private   ConnectionFactory read_connectionFactory;
    private   String read_db;

    @Override
    public void init() {
        Configuration conf = GlobalConfig.get();
        connectionFactory = ConnectionFactory.getConnectionFactory("dbcp");
        // Defaults to null when the key is absent, and that value is passed straight into every
        // SQLExecutor built later.
        db = conf.getString("service.user.db", null);
        read_connectionFactory= ConnectionFactory.getConnectionFactory("dbcp");
        read_db=conf.getString("read.service.user.db", null);
    }

    @Override
    public void destroy() {
        deliverCityTable=null;
        // close returns the value that is stored back into the field, so the field reflects the
        // closed state.
        connectionFactory = ConnectionFactory.close(connectionFactory);
        db = null;
        read_connectionFactory = ConnectionFactory.close(read_connectionFactory);
        read_db = null;
    }

    /**
     * Builds a fresh executor on each call, so no executor state carries over between methods.
     */
    private SQLExecutor getSqlExecutor()
    {
        return new SQLExecutor(connectionFactory, db);
    }

    private SQLExecutor read_getSqlExecutor()
    {
        return new SQLExecutor(read_connectionFactory, read_db);
    }

    private static String sqlStr(String s)
    {
        // Doubles backslashes and single quotes so the value stays inside a quoted SQL literal;
        // for example a\b'c becomes a\\b''c. A null input returns null.
        return s == null ? null : s.replace("\\", "\\\\").replace("'", "''");
    }

    private static String sqlInList(String ids)
    {
        StringBuilder sb = new StringBuilder();
        // StringUtils.split drops empty tokens, so "a,,b" gives two entries; each entry is trimmed
        // and quoted, turning " 1, 2" into '1','2'.
        for (String id : StringUtils.split(ids, ",")) {
            if (sb.length() > 0)
                sb.append(",");
            sb.append("'").append(sqlStr(id.trim())).append("'");
        }
        return sb.toString();
    }

    @Override
    public RecordSet getDeliverAreaProvince()
    {
        String sql="SELECT DISTINCT(PROVINCE_ID) AS PROVINCE_ID FROM "+kwAreaTable+" WHERE 1=1 ORDER BY PROVINCE_ID ";
        SQLExecutor se=read_getSqlExecutor();
        RecordSet recs=se.executeRecordSet(sql,null);
        RecordSet all_province= GlobalLogics.getSysSold().getAllProvince();
        RecordSet all_city=GlobalLogics.getSysSold().getAllCity();
        // Names for provinces, cities and deliverers come from these lists, loaded once and then
        // scanned linearly for every row below.
        RecordSet all_deliver=GlobalLogics.getSysSold().getAllDeliver(9);
        for(Record rec:recs) {
            // Counts deliverer rows across all cities of this province; the total is stored as
            // PROVINCE_DELIVERS.
            int pd=0;
            String PROVINCE_NAME="";
            // If several entries share an ID the last one wins; if none matches, the name stays an
            // empty string.
            for(Record pn:all_province) {
                if(pn.getString("PROVINCE_ID").equals(rec.getString("PROVINCE_ID")))
                    PROVINCE_NAME=pn.getString("PROVINCE_NAME");
            }
            rec.put("PROVINCE_NAME",PROVINCE_NAME);
            RecordSet citys=se.executeRecordSet("SELECT DISTINCT(CITY_ID) AS CITY_ID FROM "+kwAreaTable+" WHERE 1=1 AND PROVINCE_ID='"+rec.getString("PROVINCE_ID")+"' ORDER BY CITY_ID");
            for(Record city:citys) {
                String CITY_NAME="";
                for(Record pn:all_city) {
                    if(pn.getString("CITY_ID").equals(city.getString("CITY_ID")))
                        CITY_NAME=pn.getString("CITY_NAME");
                }
                city.put("CITY_NAME",CITY_NAME);

                // DISTINCT covers the DELIVER_ID and SORT pair together, so a deliverer stored
                // with two SORT values in one city appears twice.
                String sql2="SELECT DISTINCT(DELIVER_ID) AS DELIVER_ID,SORT FROM "+kwAreaTable+" WHERE PROVINCE_ID='"+rec.getString("PROVINCE_ID")+"' AND CITY_ID='"+city.getString("CITY_ID")+"' ORDER BY SORT";
                RecordSet delivers=se.executeRecordSet(sql2);
                for(Record d:delivers) {
                    String DELIVER_NAME="";
                    for(Record pn:all_deliver) {
                        if(pn.getString("DELIVER_ID").equals(d.getString("DELIVER_ID")))
                            DELIVER_NAME=pn.getString("DELIVER_NAME");
                    }
                    d.put("DELIVER_NAME",DELIVER_NAME);
                }
                city.put("DELIVERS",delivers);
                // For example, cities with 3 and 2 deliverer rows give the province a
                // PROVINCE_DELIVERS of 5.
                pd+=delivers.size();
            }
            rec.put("CITYS",citys);
            rec.put("PROVINCE_DELIVERS",pd);
        }
        return recs;
    }
    @Override
    public boolean updateCityDeliverLevel(String CITY_ID,String DELIVER_ID,int LEVEL)
    {
        // Writes LEVEL into SORT on every area row for that city and deliverer; returns true if at
        // least one row changed.
        String sql="UPDATE t_sys_kw_area SET SORT='"+LEVEL+"' WHERE CITY_ID='"+sqlStr(CITY_ID)+"' AND DELIVER_ID='"+sqlStr(DELIVER_ID)+"' ";
        SQLExecutor se=getSqlExecutor();
        long n=se.executeUpdate(sql);
        return n>0L;
    }
    @Override
    public boolean saveCityDeliver(String DELIVER_ID, String CITY_ID, String GROUP_ID, String LNG, String LAT) {

        // Adds one vertex with a freshly generated ID. No ordering column is written, so the
        // polygon's vertex order depends on the order in which the read queries return rows.
        String sql="INSERT INTO "+deliverCityTable+" (ID,  DELIVER_ID, CITY_ID,GROUP_ID,LNG, LAT) VALUES ( '"+ RandomUtils.generateId()+"','"+sqlStr(DELIVER_ID)+"','"+sqlStr(CITY_ID)+"','"+sqlStr(GROUP_ID)+"','"+sqlStr(LNG)+"','"+sqlStr(LAT)+"') ";
        SQLExecutor se=getSqlExecutor();
        long n=se.executeUpdate(sql);
        return n>0L;
    }

    @Override
    public boolean deleteCityDeliver(String DELIVER_ID,String CITY_ID) {

        // Removes every vertex of every group this deliverer has in the city.
        String sql="DELETE FROM "+deliverCityTable+"  WHERE DELIVER_ID='"+sqlStr(DELIVER_ID)+"' AND CITY_ID='"+sqlStr(CITY_ID)+"' ";
        SQLExecutor se=getSqlExecutor();
        long n=se.executeUpdate(sql);
        return n>0L;
    }

    /**
     * GROUP BY keeps one row per deliverer, and the rows come back ordered by ascending SORT;
     * getCityDeliver uses this order to rank several matches.
     */
    public RecordSet getCityDeliverLevel(String DELIVER_IDS,String CITY_ID) {
        SQLExecutor se=read_getSqlExecutor();
        String sql = "SELECT DELIVER_ID,SORT FROM t_sys_kw_area WHERE DELIVER_ID IN ("+sqlInList(DELIVER_IDS)+") AND CITY_ID='"+sqlStr(CITY_ID)+"' GROUP BY DELIVER_ID ORDER BY SORT ";
        RecordSet recs = se.executeRecordSet(sql, null);
        return recs;
    }

    @Override
    public RecordSet getAllCityDeliver(String DELIVER_ID,String CITY_ID) {

        SQLExecutor se=read_getSqlExecutor();
        String sql = "SELECT DISTINCT(GROUP_ID) AS GROUP_ID FROM " + deliverCityTable + " WHERE DELIVER_ID='"+sqlStr(DELIVER_ID)+"' and CITY_ID='"+sqlStr(CITY_ID)+"' ";
        RecordSet recs = se.executeRecordSet(sql, null);
        for (Record rec : recs) {
            // GROUP_DATA holds the full vertex rows of one group, so the result lists each
            // distinct group with its points.
            RecordSet recs1 = se.executeRecordSet("SELECT * FROM " + deliverCityTable + " WHERE DELIVER_ID='"+sqlStr(DELIVER_ID)+"' and CITY_ID='"+sqlStr(CITY_ID)+"' AND GROUP_ID='" + sqlStr(rec.getString("GROUP_ID")) + "' ", null);
            rec.put("GROUP_DATA", recs1);
        }
        return recs;
    }
    @Override
    public String getCityDeliver(String CITY_ID, String LNG, String LAT)
    {
        SQLExecutor se=read_getSqlExecutor();
        RecordSet recs_deliver=se.executeRecordSet("SELECT DISTINCT(DELIVER_ID) AS DELIVER_ID FROM "+deliverCityTable+"  WHERE CITY_ID='"+sqlStr(CITY_ID)+"' ",null);
        // With no deliverer having vertices in the city, the result is an empty string.
        if(recs_deliver.size()<=0)
            return "";
        List<String> can_deliver=new ArrayList<String>();
        for(Record deliver:recs_deliver)
        {
            // Every vertex row of the deliverer in this city, across all of its groups, is tested
            // as a single polygon. Fewer than three rows cannot form a polygon, so that deliverer
            // is skipped.
            RecordSet recs_lnglat=se.executeRecordSet("SELECT * FROM "+deliverCityTable+"  WHERE CITY_ID='"+sqlStr(CITY_ID)+"' AND DELIVER_ID='"+sqlStr(deliver.getString("DELIVER_ID"))+"' ",null);
            if(recs_lnglat.size()<3)
                continue;

            // A non-numeric LNG or LAT throws NumberFormatException out of this method.
            boolean can=IsPtInPoly(Double.parseDouble(LNG), Double.parseDouble(LAT), recs_lnglat);
            if(can && !can_deliver.contains(deliver.getString("DELIVER_ID")))
                can_deliver.add(deliver.getString("DELIVER_ID"));

        }
        // Two or more matches are reordered by SORT: matches "B,A" where A has SORT 1 and B has
        // SORT 2 return "A,B". A single match is returned as is, and no match returns "".
        if(can_deliver.size()>1)
            return getCityDeliverLevel(StringUtils.join(can_deliver,","),CITY_ID).joinColumnValues("DELIVER_ID",",");
        else
            return StringUtils.join(can_deliver,",");
    }

    public boolean getDeliverCanArrivedInAround(String DELIVER_ID, String CITY_ID, String IN_LNG, String IN_LAT) {

        SQLExecutor se=read_getSqlExecutor();
        String sql="SELECT * FROM "+deliverCityTable+"  WHERE CITY_ID='"+sqlStr(CITY_ID)+"' ";
        // An empty DELIVER_ID widens the query to all deliverers' vertices in the city.
        if(DELIVER_ID.length()>0)
            sql+=" AND DELIVER_ID='"+sqlStr(DELIVER_ID)+"' ";

        // All fetched rows form one polygon, whatever their GROUP_ID.
        RecordSet recs_lnglat=se.executeRecordSet(sql,null);
        if(recs_lnglat.size()<3)
            return false;

        boolean can=IsPtInPoly(Double.parseDouble(IN_LNG), Double.parseDouble(IN_LAT), recs_lnglat);
        return can;
    }

    @Override
    public boolean checkDeliverInAround(String DELIVER_ID, String CITY_ID, String address)
    {
        boolean inFlag = false;
        // Geocodes the address first; a null or empty location returns false without any database
        // query.
        String orderLocation = this.getLocationByFullAddress(address);
        if (StringUtil.isEmpty(orderLocation))
            return inFlag;

        SQLExecutor se=read_getSqlExecutor();
        String sql="SELECT DISTINCT GROUP_ID  FROM "+deliverCityTable+"  WHERE CITY_ID='"+sqlStr(CITY_ID)+"' ";
        if(DELIVER_ID.length()>0)
            sql+=" AND DELIVER_ID='"+sqlStr(DELIVER_ID)+"' ";
        RecordSet groupIdList = se.executeRecordSet(sql,null);
        if (groupIdList != null) {
            // The geocoder's location has the form "lng,lat", so the first part is longitude and
            // the second is latitude.
            String orderLngX = orderLocation.split(",")[0];
            String orderLatY = orderLocation.split(",")[1];
            // Each group is tested as its own polygon, and the loop stops at the first group
            // containing the point. Groups with fewer than three vertices are skipped, so if none
            // qualify the result stays false.
            for (Record groupRecord : groupIdList) {
                String tempSql = "SELECT * FROM " + deliverCityTable + "  WHERE CITY_ID='" + sqlStr(CITY_ID) + "' ";
                if (DELIVER_ID.length() > 0)
                    tempSql += " AND DELIVER_ID='" + sqlStr(DELIVER_ID) + "' ";
                tempSql += " AND GROUP_ID='" + sqlStr(groupRecord.getString("GROUP_ID")) + "' ";
                RecordSet recs_lnglat = se.executeRecordSet(tempSql, null);
                if (recs_lnglat.size() < 3)
                    continue;
                inFlag = IsPtInPoly(Double.parseDouble(orderLngX), Double.parseDouble(orderLatY), recs_lnglat);
                if (inFlag) {
                    break;
                }
            }
        }
        return inFlag;
    }


    //  判断点是否在多边形内，
    public boolean IsPtInPoly(double ALon, double ALat, RecordSet deliver_points) {

        // Ray casting: counts the polygon edges crossed by a horizontal ray running from the point
        // toward smaller longitudes, and treats an odd count as inside.
        int iSum = 0;
        if (deliver_points.size() < 3 ) return false;

        int iCount = deliver_points.size();
        // Edge i runs from vertex i to vertex i+1, and the last edge joins the final vertex back
        // to vertex 0, closing the polygon.
        for(int i = 0; i < iCount; i++){
            Record r=deliver_points.get(i);
            double dLon1,dLon2,dLat1,dLat2;
            if (i == iCount - 1){
                dLon1 = Double.parseDouble(r.getString("LNG"));
                dLat1 = Double.parseDouble(r.getString("LAT"));
                dLon2 = Double.parseDouble(deliver_points.get(0).getString("LNG"));
                dLat2 = Double.parseDouble(deliver_points.get(0).getString("LAT"));
            }
            else{
                dLon1 = Double.parseDouble(r.getString("LNG"));
                dLat1 = Double.parseDouble(r.getString("LAT"));
                dLon2 = Double.parseDouble(deliver_points.get(i+1).getString("LNG"));
                dLat2 = Double.parseDouble(deliver_points.get(i+1).getString("LAT"));
            }
            //以下语句判断A点是否在边的两端点的水平平行线之间，在则可能有交点，开始判断交点是否在左射线上
            if (((ALat >= dLat1) && (ALat < dLat2)) || ((ALat >= dLat2) && (ALat < dLat1))){
                // Skips horizontal edges, which cannot cross a horizontal ray and would otherwise
                // divide by zero. The half-open latitude range above counts a vertex lying exactly
                // on the ray for only one of its two edges.
                if (Math.abs(dLat1 - dLat2) > 0){
                    //得到 A点向左射线与边的交点的x坐标：
                    double dLon = dLon1 - ((dLon1 - dLon2) * (dLat1 - ALat) / (dLat1 - dLat2));
                    if (dLon < ALon)     //如果交点在A点左侧（说明是做射线与 边的交点），则射线与边的全部交点数加一：
                        iSum++;
                }
            }
        }
        // In that square, the point (1,1) gets one crossing and is inside, while the point (3,1)
        // gets two crossings, at longitudes 2 and 0, and is outside.
        if ((iSum % 2) != 0)
            return true;
        return false;
    }

    @Override
    public String getCityDeliver(String CITY_ID, String FULL_ADDRESS)
    {
        // Reads the key and base URL from configuration, falling back to built-in defaults, and
        // URL-encodes the address into the query string.
        String GEO_KEY = GlobalConfig.get().getString("geo.map.api.key", "YOUR_AMAP_API_KEY");
        String URL=GlobalConfig.get().getString("geo.map.api.url", "http://restapi.amap.com/v3/geocode/geo")+"?key="+GEO_KEY+"&s=rsv3&address="+ UrlEncoded.encodeString(FULL_ADDRESS)+"";
        try {
            // Any exception, such as a response with no geocodes field or a location without a
            // comma, is caught and gives "".
            String result = com.mirifen.common.HttpRequest.get(URL, "");
            if (result.length() <= 0)
                return "";
            Record rtn = Record.fromJson(result);
            if(rtn.isEmpty())
                return "";
            JsonNode jn=rtn.toJsonNode();
            JsonNode jn_geocodes=jn.get("geocodes");
            RecordSet nn=RecordSet.fromJson(jn_geocodes.toString());
            if (nn.size()<=0)
                return "";
            Record first=nn.getFirstRecord();
            String location=first.getString("location");
            String lngX=location.split(",")[0];
            String latY=location.split(",")[1];

            String city=first.getString("city");
            // Only when CITY_ID is empty is the city resolved from the geocoder's city name; a
            // non-empty CITY_ID is kept even if the address lies in another city.
            if(CITY_ID.length()<=0 && city.length()>0)
                CITY_ID=GlobalLogics.getSysSold().getCityByName(city).getString("CITY_ID");

            // Passes the geocoded coordinates to the coordinate overload, which does the polygon
            // matching and SORT ranking.
            return getCityDeliver(CITY_ID,lngX,latY);

        }
        catch(Exception e)
        {
            return "";
        }
    }
    @Override
    public boolean getAddrDeliverIdInArount(String DELIVER_ID,String CITY_ID,String FULL_ADDRESS) {

        try {
            // Coordinates here come from the system service's getLngAndLat, not from the geocoding
            // call in this class. A result without an "lng" entry returns false, and any exception
            // also returns false.
            Record jwd=GlobalLogics.getSysSold().getLngAndLat(FULL_ADDRESS);
            String LNG="";
            String LAT="";
            if(!jwd.has("lng"))
                return false;
            LNG=jwd.getString("lng");
            LAT=jwd.getString("lat");
            return getDeliverCanArrivedInAround(DELIVER_ID, CITY_ID, LNG, LAT);

        }
        catch(Exception e)
        {
            return false;
        }
    }

    @Override
    public boolean checkKwAndAddressInArount(String DELIVER_ID, String CITY_ID, String KW_ID, String FULL_ADDRESS)
    {
        // Both the order address and the warehouse address must geocode successfully, and the
        // warehouse record must exist; otherwise the result is false.
        String orderLocation = this.getLocationByFullAddress(FULL_ADDRESS);
        if (StringUtil.isEmpty(orderLocation))
            return false;
        Record kwInfo = GlobalLogics.getProStorage().getKwDispatchRecordByKWId(KW_ID);
        if (kwInfo == null)
            return false;
        // Builds the warehouse address by joining PROVINCE, CITY, AREA and ADDRESS with no
        // separator.
        String kwFullAddress = kwInfo.getString("PROVINCE") + kwInfo.getString("CITY") + kwInfo.getString("AREA") + kwInfo.getString("ADDRESS");
        String kwLocation = this.getLocationByFullAddress(kwFullAddress);
        if (StringUtil.isEmpty(kwLocation))
            return false;
        return this.checkCompareResultByKWLocationAndOrderLocation(DELIVER_ID, CITY_ID, orderLocation, kwLocation);
    }

    @Override
    public boolean checkCompareResultByKWLocationAndOrderLocation(String DELIVER_ID, String CITY_ID, String orderLocation, String kwLocation)
    {
        SQLExecutor se=read_getSqlExecutor();
        String sql="SELECT DISTINCT GROUP_ID  FROM "+deliverCityTable+"  WHERE CITY_ID='"+sqlStr(CITY_ID)+"' ";
        if(DELIVER_ID.length()>0)
            sql+=" AND DELIVER_ID='"+sqlStr(DELIVER_ID)+"' ";
        RecordSet groupIdList = se.executeRecordSet(sql,null);
        if (groupIdList != null) {
            String orderLngX = orderLocation.split(",")[0];
            String orderLatY = orderLocation.split(",")[1];
            // With fewer than two groups, only the order location is tested, against all of the
            // city's vertex rows, and kwLocation is not consulted.
            if (groupIdList.size() < 2) {
                //如果groupId只有一组
                String tempSql = "SELECT * FROM " + deliverCityTable + "  WHERE CITY_ID='" + sqlStr(CITY_ID) + "' ";
                if (DELIVER_ID.length() > 0)
                    tempSql += " AND DELIVER_ID='" + sqlStr(DELIVER_ID) + "' ";
                RecordSet recs_lnglat = se.executeRecordSet(tempSql, null);
                if (recs_lnglat.size() < 3)
                    return false;

                return IsPtInPoly(Double.parseDouble(orderLngX), Double.parseDouble(orderLatY), recs_lnglat);
            } else {
                // With several groups, both points must fall inside the same group's polygon. An
                // order in group 1 and a warehouse only in group 2 gives false.
                boolean flag = false;
                String kwLngX = kwLocation.split(",")[0];
                String kwLatY = kwLocation.split(",")[1];
                //如果groupId大于一组
                for (Record groupRecord : groupIdList) {
                    String tempSql = "SELECT * FROM " + deliverCityTable + "  WHERE CITY_ID='" + sqlStr(CITY_ID) + "' ";
                    if (DELIVER_ID.length() > 0)
                        tempSql += " AND DELIVER_ID='" + sqlStr(DELIVER_ID) + "' ";
                    tempSql += " AND GROUP_ID='" + sqlStr(groupRecord.getString("GROUP_ID")) + "' ";
                    RecordSet recs_lnglat = se.executeRecordSet(tempSql, null);
                    if (recs_lnglat.size() < 3)
                        continue;
                    boolean orderAddressFlag = IsPtInPoly(Double.parseDouble(orderLngX), Double.parseDouble(orderLatY), recs_lnglat);
                    boolean kwFlag = IsPtInPoly(Double.parseDouble(kwLngX), Double.parseDouble(kwLatY), recs_lnglat);
                    if (orderAddressFlag && kwFlag) {
                        flag = true;
                        break;
                    }
                }
                return flag;
            }
        }
        return false;
    }

    @Override
    public String getLocationByFullAddress(String FULL_ADDRESS)
    {
        // Unlike the FULL_ADDRESS overload of getCityDeliver, only the URL comes from
        // configuration here, and the key is this literal.
        String GEO_KEY = "YOUR_AMAP_API_KEY";
        String URL=GlobalConfig.get().getString("geo.map.api.url", "http://restapi.amap.com/v3/geocode/geo")+"?key="+GEO_KEY+"&address="+ UrlEncoded.encodeString(FULL_ADDRESS)+"";
        try {
            // Returns the raw "lng,lat" string of the first geocode. An empty response, empty
            // JSON, no geocodes, or any exception gives null.
            String result = HttpRequest.get(URL, "");
            if (result.length() <= 0)
                return null;
            Record rtn = Record.fromJson(result);
            if(rtn.isEmpty())
                return null;
            JsonNode jn=rtn.toJsonNode();
            JsonNode jn_geocodes=jn.get("geocodes");
            RecordSet nn=RecordSet.fromJson(jn_geocodes.toString());
            if (nn.size()<=0)
                return null;
            Record first=nn.getFirstRecord();
            String location=first.getString("location");
            return location;
        }
        catch(Exception e)
        {
            return null;
        }
    }
}
