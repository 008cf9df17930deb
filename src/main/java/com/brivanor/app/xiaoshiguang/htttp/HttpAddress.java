/*
 * Central table of server endpoints held as public static Strings. ADDRESS is a base URL ending in
 * a slash, HEAD_ADDRESS is the host that avatar paths are appended to, and most METHOD_ constants
 * are bare method names. A few of them, TIXIAN, WX_PAY, ZFB_PAY and UNIONPAY_PAY, are complete
 * URLs on other paths of the same host. Because of this, callers cannot treat every METHOD_ value
 * alike: putting ADDRESS in front of one of those would produce a string with two scheme prefixes.
 * None of the fields is final, so any assignment changes the value that every later reader sees.
 */
package com.brivanor.app.xiaoshiguang.htttp;

/**
 * Holds only static fields and no methods, so callers read the values directly as HttpAddress.NAME
 * without creating an instance.
 */
public class HttpAddress {
/*
                  地址类
 */

    /**
     * 1. 地址
     */

     public static String ADDRESS = "http://www.app-server.example/Home/ajax/";

    /**
     * 头像所在的服务器：会话的头像只取路径，拼在这个地址后面
     */
    public static String HEAD_ADDRESS = "http://www.app-host.example/";
    /**
     * 2. 方法名
     */


    /**
     * 首页数据
     */
    public static String METHOD_HOME_DATA = "HomeData";


    /**
     * 增加登录次数
     */
    public static String METHOD_UPDATE_USER_LOGIN_TIME = "UpdateUserLoginTime";

    /**
     * 搜索优惠
     */
    public static String METHOD_SEARCH_SHOP_LIST = "SearchShopList";

    /**
     * 附近人
     */
    public static String METHOD_NEAR_BY_USER = "NearbyUser";
    /**
     * 发送动态
     */
    public static String METHOD_SUBMIT_BLOGS = "SubmitBlogs";
    /**
     * 附近动态
     */
    public static String METHOD_NEARBY_BLOGS = "NearbyBlogs";
    /**
     * 动态点赞
     */
    public static String METHOD_BLOGS_ZAN = "BlogsZan";
    /**
     * 动态取消赞
     */
    public static String METHOD_BLOGS_ZAN_CANCEL = "BlogsZanCancel";
    /**
     * 动态详情
     */
    public static String METHOD_BLOGS_DETAIL = "BlogsDetail";

    /**
     * 查看其他人的资料
     */
    public static String METHOD_CHECK_OTHER_USER_INFO = "CheckOtherUserInfo";
    /**
     * 添加好友
     */
    public static String METHOD_ADD_FRIEND = "AddFriend";
    /**
     * 通讯录好友列表
     */
    public static String METHOD_FRIEND_APPLY_LIST = "FriendApplyList";
    /**
     * 确认通过验证
     */
    public static String METHOD_SUCCESS_APPLY_FRIEND = "SuccessApplyFriend";
    /**
     * 通知管理员验证群成员
     */
    public static String METHOD_GROUP_SUCCESS_APPLY = "GroupSuccessApply";
    /**
     * 文章列表
     */
    public static String METHOD_ARTICLE_LIST = "ArticleList";
    /**
     * Bare method name with no description, placed among the article endpoints; unlike the full
     * payment and withdrawal URLs, it is not a complete address.
     */
    public static String METHOD_ARTICLE_MESSAGE_LIST = "ArticleMessageList";
    /**
     * 文章详情
     */
    public static String METHOD_ARTICLE_DETAIL = "ArticleDetail";
    /**
     * 删除文章
     */
    public static String METHOD_DELETE_ARTICLE = "DeleteArticle";
    /**
     * 删除商家证照
     */
    public static String METHOD_SHOP_SERVICE_DEL = "ShopServiceDel";
    /**
     * 删除店铺动态
     */
    public static String METHOD_SHOP_BLOGS_DELETE = "ShopBlogsDelete";
    /**
     * 文章点赞
     */
    public static String METHOD_ARTICLE_ZAN = "ArticleZan";
    /**
     * 文章取消赞
     */
    public static String METHOD_ARTICLE_ZAN_CANCEL = "ArticleZanCancel";
    /**
     * 删除文章的评论
     */
    public static String METHOD_DELETE_ARTICLE_COMMENT = "DeleteArticleComment";
    /**
     * 查看其他人的文章资料
     */
    public static String METHOD_CHECK_OTHER_USER_INFO_ARTICLE = "CheckOtherUserInfoArticle";
    /**
     * 设置备注名
     */
    public static String METHOD_SET_FRIEND_REMARK_NAME = "SetFriendRemarkName";

    /**
     * 附近的动态 单个用户
     */
    public static String METHOD_NEARBY_BLOGS_USERID = "NearbyBlogsUserID";
    /**
     * 通讯录验证信息
     */
    public static String METHOD_CHECK_ARTICLE_MESSAGE_NUM = "CheckArticleMessageNum";

    /**
     * 群类型列表
     */
    public static String METHOD_GROUP_TYPE_LIST = "GroupTypeList";
    /**
     * 升级群
     */
    public static String METHOD_UPDATA_GROUP = "UpgradeGroup";
    /**
     * 创建群
     */
    public static String METHOD_CREATE_GROUP = "CreateGroup";
    /**
     * 上传群头像
     */
    public static String METHOD_UPLOAD_GROUP_LOGO = "UploadGroupLogo";
    /**
     * 好友列表
     */
    public static String METHOD_MY_FRIEND_LIST = "MyFriendList";
    /**
     * 查看群公告
     */
    public static String METHOD_CHECK_GROUP_NOTICE = "CheckGroupNotice";
    /**
     * 编辑群公告
     */
    public static String METHOD_EDIT_GROUP_NOTICE = "EditGroupNotice";
    /**
     * 群管理员列表
     */
    public static String METHOD_GROUP_ADMIN_LIST = "GroupAdminList";
    /**
     * 群管理员详情
     */
    public static String METHOD_GROUP_GLDETAIL = "GroupGlDetail";
    /**
     * 设置群管理员
     */
    public static String METHOD_GROUP_SET_ADMIN = "GroupSetAdmin";
    /**
     * 融云token
     */
    public static String METHOD_MY_RONG_CLOUD_TOKEN = "MyRongCloudToken";
    /**
     * The 融云token description above names only the My variant; this constant differs only in its
     * Other prefix and is likewise a bare method name.
     */
    public static String METHOD_OTHER_RONG_CLOUD_TOKEN = "OtherRongCloudToken";
    /**
     * 转让群
     */
    public static String METHOD_GROUP_TRANSFER = "GroupTransfer";
    /**
     * 退出群
     */
    public static String METHOD_GROUP_QUIT = "GroupQuit";
    /**
     * 删除群管理员
     */
    public static String METHOD_GROUP_DELETE_ADMIN = "GroupDeleteAdmin";
    /**
     * 删除群员
     */
    public static String METHOD_GROUP_DELETE_USER = "GroupDeleteUser";

    /**
     * 发表朋友圈评论
     */
    public static String METHOD_SUBMIT_COMMENT_FRIEND = "SubmitCommentFriend";
    /**
     * 申请入群或邀请入群
     */
    public static String METHOD_GROUP_APPPLY_JOIN = "GroupApplyJoin";
    /**
     * 申请入群详情
     */
    public static String METHOD_GROUP_APPPLY_DETAIL = "GroupApplyDetail";
    /**
     * 删除朋友
     */
    public static String METHOD_DELETE_FRIENDS = "DeleteFriends";
    /**
     * 获取群详情修改
     */
    public static String METHOD_GROUP_EDIT_DETAIL = "GroupEditDetail";
    /**
     * 添加关注
     */
    public static String METHOD_SHOP_ADD_FOLLOW = "ShopAddFollow";
    /**
     * 取消关注
     */
    public static String METHOD_SHOP_CANCEL_FOLLOW = "ShopCancelFollow";
    /**
     * 用户信息
     */
    public static String METHOD_USER_INFO = "UserInfo";
    /**
     * 我的认证信息
     */
    public static String METHOD_MY_ATHENTICATION = "MyuAuthentication";
    /**
     * 微信认证
     */
    public static String METHOD_ATHENTICATION_WX = "AuthenticationWx";

    /**
     * 身份证认证
     */
    public static String METHOD_ATHENTICATION_IDCARD = "AuthenticationIdCard";

    /**
     * 上传商家图片
     */
    public static String METHOD_UPLOAD_SHOP_IMG = "UploadShopImg";
    /**
     * 开新店
     */
    public static String METHOD_SHOP_NEW_OPEN = "ShopNewOpen";
    /**
     * 编辑商店详情
     */
    public static String METHOD_SHOP_EDIT_DETAIL = "ShopEditDetail";
    /**
     * 添加商家证照
     */
    public static String METHOD_SHOP_ADD_SERVICE = "ShopAddService";
    /**
     * 编辑商家证照
     */
    public static String METHOD_SHOP_EDIT_SERVICE = "ShopEditService";
    /**
     * 修改商家基本信息
     */
    public static String METHOD_SHOP_EDIT = "ShopEdit";
    /**
     * 添加商家地址
     */
    public static String METHOD_LOCATION_ADD = "LocationAdd";
    /**
     * 商家地址列表
     */
    public static String METHOD_LOCATION_LIST = "LocationList";

    /**
     * 商家地址详情
     */
    public static String METHOD_LOCATION_DETAIL = "LocationDetail";

    /**
     * 商家地址修改
     */
    public static String METHOD_LOCATION_EDIT = "LocationEdit";
    /**
     * 通过订单
     */
    public static String METHOD_SUBMIT_ORDER_DATA = "SubmitOrderData";
    /**
     * 提交订单
     */
    public static String METHOD_CREATE_ORDER_CACHE = "CreateOrderCache";
    /**
     * 钱包支付订单
     */
    public static String METHOD_WALLET_PAY_ORDER = "WalletPayOrder";
    /**
     * 上传店铺朋友圈图片
     */
    public static String METHOD_UPLOAD_SHOP_BLOG_IMG = "UploadShopBlogsImg";
    /**
     * 店铺发朋友圈
     */
    public static String METHOD_SUBMIT_SHOP_BLOGS = "SubmitShopBlogs";
    /**
     * 发表店铺朋友圈评论
     */
    public static String METHOD_SUBMIT_SHOP_COMMENT = "SubmitShopComment";
    /**
     * 回复店铺朋友圈评论
     */
    public static String METHOD_REPLY_SHOP_COMMENT = "ReplyShopComment";

    /**
     * 店铺动态点赞
     */
    public static String METHOD_SHOP_BLOG_ZAN = "ShopBlogsZan";
    /**
     * 店铺动态取消赞
     */
    public static String METHOD_SHOP_BLOG_ZAN_CANCEL = "ShopBlogsZanCancel";

    /**
     * 获取店铺朋友圈列表
     */
    public static String METHOD_SHOP_BLOG_LIST = "ShopBlogsList";

    /**
     * 获取店铺动态详情
     */
    public static String METHOD_SHOP_BLOG_DETAIL = "ShopBlogsDetail";
    /**
     * 获取我的店铺详情
     */

    public static String METHOD_MY_SHOP_DETAIL = "MyShopDetail";
    /**
     * 查看店铺信息
     */

    public static String METHOD_SHOP_CHECK_DETAIL = "ShopCheckDetail";
    /**
     * 查看店铺证照信息
     */

    public static String METHOD_SHOP_SERVICE_LIST = "ShopServiceList";
    /**
     * 商品上架
     */

    public static String METHOD_SHOP_SERVICE_SHANG = "ShopServiceShang";
    /**
     * 商品下架
     */
    public static String METHOD_SHOP_SERVICE_XIA = "ShopServiceXia";
    /**
     * 商家我的订单列表
     */
    public static String METHOD_SHOP_ALL_ORDER = "ShopAllOrder";
    /**
     * 商家同意退款
     */
    public static String METHOD_SHOP_ORDER_REFUND_SUCCESS = "ShopOrderRefundSuccess";
    /**
     * 商家拒绝退款
     */
    public static String METHOD_SHOP_ORDER_REFUND_REFUSE = "ShopOrderRefundRefuse";
    /**
     * 商家点击订单详情
     */
    public static String METHOD_SHOP_ORDER_DETAIL = "ShopOrderDetail";
    /**
     * 商家开闭店
     */
    public static String METHOD_SHOP_CLOSE_SHOP = "ShopCloseShop";
    /**
     * Opening counterpart of METHOD_SHOP_CLOSE_SHOP; the 商家开闭店 note above that constant describes
     * both opening and closing, so this pair covers the two states of a shop.
     */
    public static String METHOD_SHOP_OPEN_SHOP = "ShopOpenShop";

    /**
     * 开通联动支付
     */
    public static String METHOD_AUTHENTICATION_COMPANY_INFO = "AuthenticationCompanyInfo";
    /**
     * 上传联动支付图片
     */
    public static String METHOD_UPLOAD_COMPANY_IMG= "UploadCompanyImg";
    /**
     * 开通联动支付 列表
     */
    public static String METHOD_AUTHENTICATION_COMPANY= "AuthenticationCompany";

    /**
     * 群开启全员禁言
     */
    public static String METHOD_REPLY_ALL = "ReplyAll";


    /**
     * 商店开启全员禁言
     */
    public static String METHOD_SHOP_REPLY_ALL = "ShopReplyAll";

    /**
     * 设置支付密码
     */
    public static String METHOD_SET_PAY_PASS = "SetPayPass";
    /**
     * 验证支付密码短信
     */
    public static String METHOD_CHECK_PAY_PASS_CODE = "CheckPayPassCode";
    /**
     * 验证原支付密码
     */
    public static String METHOD_CHECK_OLD_PAY_PASS = "CheckOldPayPass";

    /**
     * 获取手机号
     */
    public static String METHOD_USER_PHONE = "UserPhone";
    /**
     * 我的订单列表
     */
    public static String METHOD_MY_ORDER_LIST = "MyOrderList";
    /**
     * 我的订单支付余额不足
     */
    public static String METHOD_MY_ORDER_PAY_ALL_MONEY = "MyOrderPayAllMoney";
    /**
     * 使用商品
     */
    public static String METHOD_MY_ORDER_USE = "MyOrderUse";
    /**
     * 对商品进行评论
     */
    public static String METHOD_MY_ORDER_COMMENT = "MyOrderComment";
    /**
     * 获取评论信息
     */
    public static String METHOD_MY_ORDER_COMMENT_INFO = "MyOrderCommentInfo";
    /**
     * 申请订单退款
     */
    public static String METHOD_MY_ORDER_APPLY_REFUND = "MyOrderApplyRefund";
    /**
     * 退款售后服务
     */
    public static String METHOD_MY_ORDER_APPLY_SERVICE = "MyOrderApplyService";

    /**
     * 我的关注列表
     */
    public static String METHOD_MY_FOLLOW_LIST = "MyFollowList";

    /**
     * 问题反馈详情
     */
    public static String METHOD_QUESTION_DETAIL = "QuestionDetail";

    /**
     * 问题反馈上传图片
     */
    public static String METHOD_UPLOAD_OPINION_IMG = "UploadOpinionImg";
    /**
     * 提交问题反馈
     */
    public static String METHOD_SUBMIT_OPINION = "SubmitOpinion";
    /**
     * 问题反馈列表
     */
    public static String METHOD_QUESTION_LIST = "QuestionList";
    /**
     * 需要获取用户设置信息
     */
    public static String METHOD_USER_SET_INFO = "UserSetInfo";
    /**
     * 版本更新
     */
    public static String METHOD_VERSIONS_UPDATA = "Versionsupdate";
    /**
     * 我的钱包
     */
    public static String METHOD_MY_WALLET = "MyWallet";
    /**
     * 我绑定的银行卡
     */
    public static String METHOD_MY_NO_ACCOUNT_LIST = "MyNOAccountList";
    /**
     * 我的用户信息
     */
    public static String METHOD_USER_MY_INFO = "UserMyInfo";

    /**
     * 批量修改信息
     */
    public static String METHOD_UPDATE_INFO_DUO = "UserUpdateInfoDuo";
    /**
     * 单个修改信息
     */
    public static String METHOD_UPDATE_INFO_DAN = "UserUpdateInfoDan";
    /**
     * 会员信息
     */
    public static String METHOD_MY_VIP_INFO ="MyVipInfo";

    /**
     * 订单支付结果
     */
    public static String METHOD_ORDER_PAY_OK ="OrderPayOk";

    /**
     * 群详情
     */
    public static String METHOD_GROUP_DETAIL ="GroupDetail";
    /**
     * 群成员
     */
    public static String METHOD_GROUP_USER_LIST ="GroupUserList";
    /**
     * 群成员全部
     */
    public static String METHOD_GROUP_USER_LIST_ALL ="GroupUserListAll";

    /**
     * 附近的群
     */
    public static String METHOD_NEARBY_GROUP ="NearbyGroup";
    /**
     * 我们的群列表
     */
    public static String METHOD_GROUP_MY_GROUP ="GroupMyGroup";

    /**
     * 微博认证
     */
    public static String METHOD_ATUTHENTICATION_WEIBO ="AuthenticationWeibo";
    /**
     * QQ认证
     */
    public static String METHOD_ATUTHENTICATION_QQ ="AuthenticationQQ";
    /**
     * 提交举报
     */
    public static String METHOD_SUBMIT_REPORT ="SubmitReport";
    /**
     * 搜索好友
     */
    public static String METHOD_SEARCH_USER_ID ="SearchUserId";
    /**
     * 查找群
     */
    public static String METHOD_SEARCH_GROUP_ID ="SearchGroupId";

    /**
     * 服务点击量
     */
    public static String METHOD_ADD_APPLY_COUNT ="AddApplyCount";

    /**
     * 转让人员列表
     */
    public static String METHOD_GROUP_TRANSFER_USER_LIST ="GroupTransferUserList";


    /**
     * 系统列表
     */
    public static String METHOD_SYSTEM_LIST ="SystemList";
    /**
     * 查询等级
     */
    public static String METHOD_CHECK_USER_LEVEL ="CheckUserLevel";
    /**
     * 获取等级信息
     */
    public static String METHOD_LEVEL_INFO ="LevelInfo";
    /**
     * 删除动态
     */
    public static String METHOD_BLOGS_DELETE ="BlogsDelete";
    /**
     * 积分信息
     */
    public static String METHOD_EVERYDAY_SCORE ="EverydayScore";
    /**
     * 信用积分提现
     */
    public static String METHOD_TIXIAN ="http://www.app-server.example/Home/ysdf/create";

    /**
     * 商店订单详情
     */
    public static String METHOD_MY_ORDER_DETAIL ="MyOrderDetail";
    /**
     * 我的银行卡列表
     */
    public static String METHOD_MY_BANK_LIST ="MyBankList";
    /**
     * 添加或修改银行卡
     */
    public static String METHOD_ADDD_OR_SAVE_BANK ="AddOrSaveBank";
    /**
     * 删除银行卡
     */
    public static String METHOD_DELETE_BANK ="DeleteBank";

    /**
     * 在线客服
     */
    public static String METHOD_ONLINE_SERVICE ="OnlineService";
    /**
     * 修改头像
     */
    public static String METHOD_UPLOAD_HEAD_IMG ="UploadHeadImg";
    /**
     * 朋友圈上传图片
     */
    public static String METHOD_UPLOAD_ARTICLE_IMG ="UploadArticleImg";

    /**
     *通知重新视频验证
     */
    public static String METHOD_REWRITE_VIDEO ="rewrite_video";

    /**
     *朋友圈回复评论
     */
    public static String METHOD_REPLY_COMMENT ="ReplyComment";

    /**
     *朋友圈发表评论
     */
    public static String METHOD_SUBMIT_COMMENT ="SubmitComment";

    /**
     *发送验证码
     */
    public static String METHOD_SEND_CODE ="SendCode";

    /**
     *登录
     */
    public static String METHOD_USER_LOGIN ="UserLogin";

    /**
     *忘记密码 发送验证码
     */
    public static String METHOD_SEND_EDIT_CODE ="SendEditCode";

    /**
     *忘记密码 验证验证码
     */
    public static String METHOD_EDIT_PASS_CHECK_CODE ="EditPassCheckCode";

    /**
     *直接注册时 验证验证码
     */
    public static String METHOD_CHECK_CODE ="CheckCode";

    /**
     *注册
     */
    public static String METHOD_USER_REGISTER ="UserRegister";
    /**
     *修改密码
     */
    public static String METHOD_USER_EDIT_PASSWORD ="UserEditPassword";

    /**
     *注册 资料修改方法
     */
    public static String METHOD_REG_USER_INFO ="RegUserInfo";

    /**
     *微信支付
     */
    public static String METHOD_WX_PAY ="http://www.app-server.example/Home/wxpay/js_api_call";

    /**
     *支付宝支付
     */
    public static String METHOD_ZFB_PAY ="http://www.app-server.example/Home/alipay/create";

    /**
     *银联支付
     */
    public static String METHOD_UNIONPAY_PAY ="http://www.app-server.example/Home/unionpay/create";

}
