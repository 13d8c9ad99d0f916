/*
 * Holds the two server base URLs and the API paths the network layer appends to them.
 * ModelSuperImpl joins a base and a path by plain string concatenation. For that reason each path
 * starts with "/" and neither base ends with one.
 */
package com.yn.blockchainproject.okhttps;

public class SystemConst {

    // 多数据服务 / 实例
    public static final String DEFAULT_SERVER = System.getProperty("blockchain.server", "https://api.shop.example");//生产
    /**
     * Both bases are read once from JVM system properties when this class loads. If
     * "blockchain.server" or "blockchain.partner" is unset, the built-in URL is used; setting the
     * property afterwards has no effect.
     */
    public static final String DUOSHUA_SERVER = System.getProperty("blockchain.partner", "https://api.partner.example");

    /******************* API接口路径 **************************/
    public static String CHECK_CODE = "/api/captcha/captcha";//获取验证码
    public static String SIGNUP = "/api/register/mobileCode";//注册发送短信
    public static String SIGNUPTWO = "/api/register/mobilepw";  // 注册获取token和密码
    public static String CHECKCODE = "/api/register/checkingcode";  // 注册校验注册短信验证码

    public static String LOGIN = "/api/login/login";  // 用账号登录
    public static String LOGINMOBILE = "/api/login/mobile";//用手机号登录
    public static String LOGINMOBILECODE = "/api/login/mobileCode"; //手机验证码登录（绑定手机）

    public static String FORGETGETMOBILECODE = "/api/findpassword/mobileCode"; // 忘记密码发送短信
    public static String FORGETUPDATEPWD = "/api/findpassword/mobile"; // 忘记密码获取token和密码
    public static String UPDATEPWD = "/api/login/updatePwd"; // 修改密码

    public static String UPLOAD_AVATAR = "/api/upload/headimg";  // 上传头像
    public static String EDIT_USER_INFO = "/api/member/editminfo";  // 编辑会员: 昵称、个性签名、性别
    public static String UPDATE_USER = "/api/member/info";  // 更新用户信息 不带会员等级
    public static String APPVERSION = "/api/updateapp/appversion"; //检测app更新

    /**
     * The "/zodiac" prefix is part of the path on the same base as the "/api" paths, not a
     * separate server.
     */
    public static String TRADING_MYTRANTORECHARGE = "/zodiac/api/member/mytrantorecharge";//转账记录
    public static String TRADING_TO_USER = "/zodiac/api/member/mytoorderuser";//转账
    public static String TRADING_MOBILE_GET_AVATAR = "/zodiac/api/member/pullhaedimg";//根据手机号码获取头像昵称信息
    public static String TRADING_MYTOTRANSACTIONG = "/zodiac/api/member/mytotransaction"; //交易市场
    public static String TRADING_LIST_DETAILS = "/zodiac/api/member/flameslog";  // 交易详情
    public static String TRADING_BROKERAGE = "/zodiac/api/member/brokerage"; //拥有佣金接口

    /**
     * gankPost routes only these two paths to DUOSHUA_SERVER; gankGet, downloads and uploads
     * always use DEFAULT_SERVER.
     */
    public static String NOTIFY_DUOSHUA = "/api/Tonews/toMember";  // 用户通知
    public static String NOTIFY_DUOSHUA_UPDATE_MOBILE = "/api/Tonews/toMemberMobile";  // 更换手机号通知

    public static String ISSETPAYPASSWORD = "/api/member/issetpayaassword";//设置支付密码
    public static String MODIFYREALNAME = "/api/member/modifyrealname";//修改真实姓名
    public static String MODIFYPAYPASSWORD = "/api/member/modifypaypassword";//修改支付密码
    public static String MODIFYMOBILE = "/api/member/modifymobile";//修改手机号码
    public static String PAYPWDCODE = "/api/member/paypwdcode";//发送修改支付密码短信验证
    public static String BINDMOBILECODE = "/api/member/bindmobliecode";//发送修改手机号码短信验证

    /**
     * uploadPic without a key always posts here, sending each file under "file[]".
     */
    public static String UPLOADPICTURES = "/api/upload/articleimg"; // post 上传多张图片

    public static String TASK_FINISH_LIST = "/zodiac/api/task/newfishlist"; // 任务列表
    public static String TASK_FINISH = "/zodiac/api/task/clickfinsh"; // 任务完成点击

    public static String APIARTICLE = "/zodiac/api/article/articlelist";  // 朋友圈列表
    public static String APIISSUE = "/zodiac/api/article/newaticle";  // 朋友圈: 发表新的文章
    public static String ASSIST = "/zodiac/api/article/fabulous";  // 朋友圈: 助力一人
    public static String DYNAMIC_DELETE = "/zodiac/api/article/deleaticle";  // 删除我的动态
    public static String MINE_DYNAMIC = "/zodiac/api/article/myarticelist";  // 我的动态列表
    public static String ZODIACLIST = "/zodiac/api/zodiac/zodiaclist";  // 生肖列表
    public static String EXCHANGE_HUOMIAO = "/zodiac/api/zodiac/zodiacexchange";  // 兑换火苗
    public static String UPDATETADEMSG = "/zodiac/api/pt/spotprice";//更新交易所信息
    public static String CITYLIST = "/zodiac/api/Cityservece/citylist";//商城地址获取
    public static String MYWALLET = "/zodiac/api/member/myWallet";//钱包
    public static String MYMARKETLIST = "/zodiac/api/member/myMarketlist";//转化市场
    public static String MEMBERPOSTER = "/zodiac/api/member/poster";//推广中心

    public static String GONGGAO = "/zodiac/api/member/indexNotice";  // 公告类型

}
