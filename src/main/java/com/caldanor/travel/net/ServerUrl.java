/*
 * Builds every endpoint and web-page address used by the app by joining a base URL from the Env
 * chosen in ENV with a fixed path, once when the class loads. Switching ENV therefore moves every
 * address together. SERVER1 uses the first base URL. SERVER2 and PIC_URL use the second. SERVER3
 * and the contract-web page addresses use the third. Most request constants append a route to
 * SERVER2 or SERVER3, so each is declared after the base it reuses, as Java requires for static
 * field initializers.
 */
package com.caldanor.travel.net;

/**
 * Holds only static string constants; nothing here makes a request or is meant to be instantiated
 * for state.
 */
public class ServerUrl {
    
    // 默认使用正式环境
	public static final Env ENV = Env.PROD;
    
    /**
     * Under DEV all three base URLs are equal, so SERVER1, SERVER2 and SERVER3 share a host; under
     * PROD the first base differs from the second and third, which are equal.
     */
    public final static String SERVER1 = ENV.getServerUrl1()+"/wuxitour/app/scenic";
    
    //景区人流及统计数据接口
    public final static String SERVER2 = ENV.getServerUrl2()+"/wxykxxcjfx/client";
    
    //合同接口
    public final static String SERVER3 = ENV.getServerUrl3()+"/contract-ws/v1";
    // h5页面
    public final static String web_html_url = ENV.getServerUrl3()+"/contract-web/html/index.html";
    // 合同详情页面地址
    public final static String hetong_detail_html_url = ENV.getServerUrl3()+"/contract-web/contract/contract_detail";
    /**
     * Same third base and contract-web path as the detail page above, differing only in the final
     * segment.
     */
    public final static String hetong_detail_html_url2 = ENV.getServerUrl3()+"/contract-web/contract/contract_detail_des";
    // 宾馆数据页面地址
    public final static String hoteldata_html_url2 = ENV.getServerUrl3()+"/contract-web/hotelData/index.html";
    /**
     * Another static page under contract-web on the third base URL, like the hotel data page.
     */
    public final static String yesterdayVisitors_html_url = ENV.getServerUrl3()+"/contract-web/yesterdayVisitors/index.html";
    // token更新
    public final static String URL_UPDATETOKEN = SERVER2+"/updateToken";
    //景区图片
    public final static String PIC_URL = ENV.getServerUrl2()+"/wxykxxcjfx";
    // 景区列表
    public final static String SCENIC_LIST_URL2 = SERVER2+"/getScenicList";
    // 景点人数
	public final static String SCENIC_LIST_DETAIL_URL = SERVER2+"/getScenicPNum";
	// 登陆接口
	public final static String LOGIN_URL = SERVER2+"/login";
	// 版本更新接口
	public final static String URL_CHECK_VERSION = SERVER2+"/getAppLatestVersion";
	// 启动页图片接口
	public final static String URL_STARTPAGEPIC = SERVER2+"/getWelcomeImgs";
	/**
	 * These visitor-count routes are all joined to SERVER2, so they follow the second base URL of
	 * ENV.
	 */
	public final static String OUTBOUNDTOTALPNUM_URL = SERVER2+"/getOutBoundTotalPNum";
	public final static String INBOUNDTOTALPNUM_URL = SERVER2+"/getInBoundTotalPNum";
	public final static String GETTODAYPNUM_URL = SERVER2+"/getTodayPNum";
	public final static String OUTBOUNDTOTALPNUMBYCOUNTRY_URL = SERVER2+"/getOutBoundPNumByCountry";
	/**
	 * The route requested ends in getInBoundPNumByCity, the inbound counterpart of the country
	 * route above.
	 */
	public final static String INBOUNDTOTALPNUMBYCOUNTRY_URL = SERVER2+"/getInBoundPNumByCity";
	// 预约情况接口
	public static final String GETREALTIMESCENICORDER = SERVER2 + "/getRealTimeScenicOrder2";
	// 景点评论信息上传接口
	public static final String ADDCOMMENT = SERVER2 + "/addComment";
	// 景点评论列表
	public static final String GETSCENICCOMMENTLIST = SERVER2 + "/getScenicCommentList";
	// 当日团队情况
	public static final String GETTEAMTJ = SERVER2 + "/getTeamTj";
	// 团队列表
	public static final String GETTEAMLIST = SERVER2 + "/getTeamList";
	// 发送短信验证码
	public static final String SENDMESSAGE = SERVER2 + "/sendMessage";
	// 注册接口
	public static final String REGISTER = SERVER2 + "/register";
	/**
	 * 行程URL，后接景区ID
	 */
	public static final String XINGCHENG_URL = SERVER2+"/line?id=" ;
	
	/**
	 * 景区大屏首页接口
	 */
	public static final String GETSCENICTJBYID = SERVER2 + "/getScenicTjById";
	
	/**
	 * 客流舒适度接口
	 */
	public static final String GETFLOWANDCOMFORT = SERVER2 + "/getFlowAndComfort2";
	
	/**
	 * 游客满意度评比
	 */
	public static final String GETSWYKPM = SERVER2 + "/getSWYKPM2";
	
	/**
	 * Joined to SERVER2 like the ranking above it, but without the trailing 2 that the GETSWYKPM
	 * route carries.
	 */
	public static final String getSNYKPM = SERVER2 + "/getSNYKPM";
	
	/**
	 * 添加意见反馈
	 */
	public static final String ADDFEEDBACK = SERVER2 + "/addFeedBack";
	
	/**
	 * 查询省份当前的人流数
	 * 
	 */
	public static final String getCurrentFlowFromCity_URL = SERVER2 + "/getCurrentFlowFromProv";
	
	/**
	 * 查询省份游客人流数
	 */
	public static final String getTodayFlowFromProv_URL = SERVER2 + "/getTodayFlowFromProv";
	
	/**
	 * 查询省份人流数
	 */
	public static final String getFlowFromProv_URL = SERVER2 + "/getFlowFromProv";
	
	/**
	 * 查询省份团队数
	 */
	public static final String getTeamNumFromProv_URL = SERVER2 + "/getTeamNumFromProv";
	
	/**
	 * 查询门票信息
	 */
	public static final String getWebTicketInfo_URL = SERVER2 + "/getWebTicketInfo";
	/**
	 * 修改密码
	 */
	public static final String UPDATEPWD = SERVER2 + "/updatePwd";

	/**
	 * 分页查询应急救助信息
	 */
	public static final String getUrgentHelpListByPage = SERVER3 + "/urgentHelp/getUrgentHelpListByPage";

    /**
     * 查询应急救助详情
     */
    public static final String getUrgentHelpDetail = SERVER3 + "/urgentHelp/getUrgentHelpDetail";

    /**
     * 统计月度合同
     */
    public static final String getMonthContractCount = SERVER3 + "/contract/getMonthContractCount";

    /**
     * 分页查询合同信息
     */
    public static final String getContractListByPage = SERVER3 + "/contract/getContractListByPage";
    
    /**
     * 根据合同获取游客名单信息
     */
    public static final String getTouristListByContract = SERVER2+ "/getTouristListByContract";
    
    /**
     * 星级饭店概况
     */
    public static final String getStarHotelArr = SERVER2+ "/getStarHotelArr";
    
    /**
     * 导游查询列表
     */
    public static final String getGuideList = SERVER3 + "/guide/getGuideList";
    
    /**
     * 导游详情
     */
    public static final String guideGetDetail = SERVER3 + "/guide/getDetail";
}
