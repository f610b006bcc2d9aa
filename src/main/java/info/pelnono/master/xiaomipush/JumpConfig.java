package info.pelnono.master.xiaomipush;

/**
 * Target codes for push jumps. The fields are mutable statics, not constants.
 */
public class JumpConfig {

	public static int Jump_Main = 0;//进入主界面
	public static int Jump_ProgressDetail = 1;//项目订单详情
	public static int Jump_ProjectMoney = 2;//我的收益
	public static int Jump_Pay = 3;//立即支付
	
}
