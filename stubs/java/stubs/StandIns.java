// Starts every courier / marketplace / SMS / mail stand-in (stubs.<service>.*StandIn) on the ports
// the settings in mirifen.properties point at (section "# couriers"): a convenience for tests and
// manual runs, not a stand-in itself.
//   java stubs.StandIns        (blocks; each stand-in can also be started alone with its start(port))
package stubs;

public class StandIns {

	public static void startAll() throws Exception {
		stubs.bdwm.BdwmStandIn.start(18101);
		stubs.amap.AmapStandIn.start(18102);
		stubs.dada.DadaStandIn.start(18103);
		stubs.miaoshenghuo.MiaoshenghuoStandIn.start(18104);
		stubs.jd.JdStandIn.start(18105);
		stubs.tmall.TmallStandIn.start(18106);
		stubs.wyyx.WyyxStandIn.start(18107);
		stubs.baishi.BaishiStandIn.start(18108);
		stubs.meituan.MeituanStandIn.start(18109);
		stubs.sms.SmsGatewayStandIn.start(18110);
		stubs.mail.SmtpStandIn.start(18111);
		stubs.sf.SfStandIn.start(18113);
		stubs.sfrep.SfRepStandIn.start(18114);
		stubs.ludada.LudadaStandIn.start(18115);
		stubs.meishisong.MeishisongStandIn.start(18116);
		stubs.heigou.HeigouStandIn.start(18117);
		stubs.gklife.GklifeStandIn.start(18118);
		stubs.wechat.WechatServerStub.start(18091);
		stubs.wechat.WechatPayServerStub.start(18092);
		stubs.alipay.AlipayServerStub.start(18093);
		stubs.gift.GiftStandIn.start(18125);
		stubs.growingio.GrowingIOStandIn.start(18131);
		stubs.shorturl.ShortUrlStandIn.start(18132);
		stubs.yichuangyun.YichuangyunStandIn.start(18133);
		stubs.iplocation.IpLocationStandIn.start(18135);
		stubs.yiqifa.YiqifaStandIn.start(18136);
		stubs.erp3.Erp3StandIn.start(18190);
	}

	public static void main(String[] args) throws Exception {
		startAll();
		Thread.currentThread().join();
	}
}
