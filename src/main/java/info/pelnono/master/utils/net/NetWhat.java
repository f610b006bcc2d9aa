/*
 * Holds the int keys that tell network requests apart, of the kind NetHelper's request methods
 * take as what and hand to AppContext.addRequestQueue. The class has no behaviour, only public
 * static final constants, which Java inlines into every class that reads them, so changing a value
 * means rebuilding those classes too. Values run mostly upward from 1001, with a separate block
 * from 11165, and are not declared in numeric order.
 */
package info.pelnono.master.utils.net;

public class NetWhat {
    /**
     * Each value is only a key: nothing here ties it to a URL or HTTP method, which the caller
     * chooses separately when it calls NetHelper.
     */
    public static final int LOGIN = 1001;  //登录
    public static final int LOGIN_GETCODE = 1002;   //获取验证码接口
    public static final int REGISTER = 1003;  //注册接口
    public static final int GET_HOUSECASE = 1004;  //获取首页案例列表接口
    public static final int LOAD_COMMENT=1005;  //获取案例评论列表接口
    public static final int SEND_COMMENT=1006;  //用户发布评论接口
    public static final int COLLECTION=1007;  //用户的收藏接口
    public static final int IS_COLLECTION=1008;  //用户是否收藏过接口
    public static final int GET_IMAGECOMMENT_COUNT=1009;  //获取图片评论接口
    public static final int GETTOKEN=1010;  //重新获取token接口
    public static final int LOAD_COMMENT_MORE =1011;  //  加载更多案例评论接口
    public static final int PERFECT_INFORMATION=1012;  //完善资料接口
    public static final int DELECT_COLLECTION=1013;  //删除我的收藏列表某一条目接口
    public static final int RESET_PASSWORD=1014;  //重置密码接口
    public static final int MY_COLLECTION=1015;  //我的收藏列表接口
    public static final int LOGIN_OUT = 1016;  //退出登录接口
    public static final int APPOINTMENT = 1017;  //申请预约接口
    public static final int WEIXIN_LOGIN=1018;  //微信第三方登录接口
    public static final int MY_MESSAGE_INFO=1019; //我的消息通知
    public static final int GET_HOME=1020; //获取首页
    public static final int PROGRESS_LOAD=1021;  //获取项目进度列表
    public static final int CHECKACCEPT_POINT=1022;  //验收节点
    public static final int PROGRESSDETAIL_SEND=1023;  //发布现状动态
    /**
     * Declared ahead of 1024 and 1025, so the order of declarations says nothing about the order
     * of values.
     */
    public static final int MESSAGERECEIVER_DEVICE=1026;  //设备接收消息接口
    public static final int PROGRESS_LOADMORE=1024;  //加载更多现状动态
    public static final int LOAD_COLLECTION_MORE =1025;  //  加载更多我的收藏列表接口
    public static final int PROGRESSDETAIL_LOADMORE=1028;  //加载更多项目进度详情列表
    public static final int PROGRESSDETAIL_LOAD=1029;  //获取项目进度详情
    public static final int PROGRESSDETAIL_GETREPORT=1027;  //获取项目报告
    public static final int TOPIC_DISCUSS=1030;  //获取话题列表
    public static final int ADD_DISCUSS=1031;  //发布讨论
    public static final int GET_DISCUSSDETAILS=1032;  //获取讨论详情
    public static final int GET_DISCUSSDETAILS_COMM = 1033; //获取话题讨论、评论列表
    public static final int SEND_DISCUSSDETAILS_COMM=1034;  //发布话题讨论、评论
    public static final int GET_DISCUSSDETAILS_COMM_MORE = 1035;  //加载更多话题讨论、评论列表
    public static final int TOPIC_DISCUSS_MORE = 1036;  //加载更多话题列表
    public static final int MY_TOPIC_INFO=1037;  //我的话题列表
    public static final int TAG_GUIDE=1038;  //热门话题（标签）猜你想看接口
    public static final int MY_TOPIC_INFO_MORE=1039;  //我的话题列表加载更多
    public static final int GET_DISCUSSDETAILS_TAG=1040;  //热门话题（标签）列表
    public static final int TAG_HOT=1041;  //热门话题（标签）接口
    public static final int GET_HOUSECASE_SHARE=1042;  //获取首页案例列表接口(分享专用)
    public static final int ANALYSE_URL = 1043;  //扫码分析
    public static final int GET_PROJECT = 1044;  //获取项目
    public static final int GET_SUBJECT = 1045;  //获取主题
    public static final int GET_SUBJECT_NUM = 1044;  //获取主题数量
    public static final int GET_ACCOUNT = 1046;  //获取账户
    public static final int BIND_MOIABLE = 1047;  //绑定手机号
    public static final int CONFIM_CHEECK = 1048;  //确认校验
    public static final int USER_FEEF_BACK = 1049;  //用户反馈
    public static final int GET_UPDATEINFO = 1050;  //版本检测
    /**
     * From 1051 to 1067 the values form one unbroken run in declaration order.
     */
    public static final int GET_ADDRESS = 1051;  //获取收货地址
    public static final int ORDER_STATE_LIST = 1052;  //获取订单列表
    public static final int CREATE_ORDER = 1053;  //创建订单
    public static final int ORDER_DETAIL = 1054;  //订单详情
    public static final int UPDATE_ORDER = 1055;  //更新订单状态
    public static final int CANCEL_ORDER = 1056;  //取消订单
    public static final int GET_DELIVERYADDRESS= 1057;   //获取个人收货地址
    public static final int ADD_DELIVERYADDRESS = 1058;  //添加个人收货地址
    public static final int CHANGE_DELIVERYADDRESS = 1059;  //修改个人收货地址
    public static final int LOAD_CITY = 1060;  //加载省市区
    public static final int PERFECT_CITY_INFORMATION = 1061;  //完善省市区
    public static final int PAY = 1062;  //创建支付
    public static final int DELETE_ORDER = 1063;  //删除订单
    public static final int REFRRSH_CART = 1064;   //刷新购物车
    public static final int ORDER_MORE = 1065;   //订单列表加载更多
    public static final int GET_PRODUCT_LIST = 1066;   //获取购物车商品选择列表
    public static final int GET_PRODUCT = 1067;   //获取购物车(个人中心购物车)
    public static final int BAIDU_CITY = 1068;   //获取百度地图的城市
    public static final int BIND_PROJECT = 1069;   //绑定工地
    public static final int BIND_PROJECT_GETCODE = 1076;   //绑定工地获取验证码
    /**
     * Values are declared out of order again here (1070, 1073, 1071, 1072), so find the highest
     * value in use before adding a new one rather than reading the last line.
     */
    public static final int WXPAY = 1070;   //微信支付
    public static final int PRROJECT_LIVE_INFO = 1073;   //直播数据接口
    public static final int DECO_LIVE = 1071;   //直播接口
    public static final int DECO_MORE_LIVE = 1072;   //获取更多直播列表
    public static final int IS_YUYUE = 1068;   //判断是否可预约绑定工地
    public static final int OWNER_INFO = 1078;   //业主信息
    public static final int OWNER_TRENDS = 1079;   //业主动态
    public static final int READ_MESSAGE = 1077;   //读取消息
    public static final int DECORATOR_EVALUATION = 1082;   //装修管家评价
    public static final int DECORATOR = 1080;   //装修管家
    public static final int PROJECT_DOING = 1081;   //我的项目工地数据
    public static final int PROJECT_HISTORY = 1083;   //我的项目工地历史
    public static final int DECORATOR_ACTION = 1084;   //装修管家历史
    public static final int GET_MANAGE_TEMPLATEPROJECT = 1085;   //获取管家模板项目
    /**
     * This group declares 1099 down to 1086 in mixed order; with 1095 further down it fills every
     * value from 1086 to 1099.
     */
    public static final int GET_NUREAD_NUM = 1099;   //获取未读数量
    public static final int PULL_TALK = 1098;   //拉留言
    public static final int SEND_CHAT = 1091;   //sendchat
    public static final int GET_SESSION = 1092;   //获取会话
    public static final int DELETE_SESSION = 1093;   //删除会话
    public static final int GET_CHAT = 1090;   //获取对话
    public static final int READ_CHAT = 1094;   //读取对话
    public static final int OWNER_TRENDS_MORE = 1097;   //业主动态加载更多
    public static final int GET_CHAT_MORE = 1096;   //对话加载更多
    public static final int RECOMMEND_MORE = 1087;   //为你推荐加载更多
    public static final int MY_APPOINTMENT_MORE = 1089;   //我的约单加载更多
    public static final int MY_APPOINTMENT =1088;   //我的约单
    public static final int RECOMMEND =1086;   //为你推荐
    /**
     * 11166 leaves the 1001-based series; with 11165, 11167 and 11168 below it forms the highest
     * block in use.
     */
    public static final int GET_DESIGNER_TEMPLATEPROJECT =11166;   //获取设计师模板项目
    public static final int DECORATOR_ACTION_MORE = 1095;   //装修管家历史详情加载更多
    /**
     * 1100 to 1115 continue the main run straight after 1099.
     */
    public static final int PREERATOR_INFO = 1100;
    public static final int PREERATOR__TRENDS = 1101;
    public static final int PREERATOR__TRENDS_MORE = 1102;
    public static final int AD_DISCUSS = 1104;
    public static final int TOPIC_DISCUSS_HOT = 1103;   //热门话题讨论
    public static final int BAIDU_CITY_LOCATION = 1105;   //获取百度地图的位置
    public static final int SEARCH_KEYWORD = 1106;   //关键词搜索
    public static final int SEARCH_LIVE = 1107;   //搜索直播
    public static final int SEARCH_MANAGER_MORE = 1108;   //搜索工长更多
    public static final int SEARCH_PROJECT_MORE = 1109;   //搜索工地更多
    public static final int SEARCH_PROJECT_LIVE_MORE = 1110;   //搜索工地直播更多
    public static final int SUBJECT_HOT_KEYWORD = 1111 ;  //获取主题热点搜索
    public static final int SUBJECT_STAGE = 1112 ;  //获取主题阶段
    public static final int SUBJECT_NEARBY = 1113 ;  //获取主题附近工地
    public static final int CONGIGURATION_CITY = 1114 ;  //配置城市
    /**
     * 1115 is the highest value of the main run.
     */
    public static final int ENCRYPT = 1115 ;  //加密
    /**
     * Declared after 1115 but valued 11165, next to 11166 above.
     */
    public static final int IS_APPOINTMENT_PROJECT =11165;   //判断是否有预约工地
    public static final int DESIGN_HOUSE_CASE =11167;   //设计案例
    public static final int DESIGN_HOUSE_CASE_MORE =11168;   //设计案例加载更多
}
