/*
 * Holds app-wide constants in one static class: service name strings, data-type codes, preference
 * and update keys, web page addresses, the success marker, paging defaults and activity request
 * codes. Most fields are final. LOGGER, REGWAYCODELOGGER, mNormalCount, mPage, licenseID and
 * licenseFileName are mutable statics, so any code can change them for the whole process.
 */
package com.yx.hospitalonline.base;

/**
 * Description:通用配置
 */

public class CommonConfig {
    /**
     * The Java names do not always match the values: statsPoorBaseInfo holds a value with a
     * Service suffix, and solrService holds just solr.
     */
    public static final String RegService = "regService";//登录注册
    public static final String UserService = "userService";//用户管理
    public static final String consultService = "consultService";//咨询管理
    public static final String reportService = "reportService";//检测报告管理
    public static final String educationService = "educationService";//个人教育管理
    public static final String aurzService = "aurzService";//用户授权IDs
    public static final String statsPoorBaseInfo = "statsPoorBaseInfoService";//贫困认定
    public static final String dealAuditService = "dealAuditService";//贫困认定审核
    public static final String problemDealService = "problemDealService";
    public static final String msgService = "msgService";
    public static final String dzService = "dzService";
    public static final String qingyangStaffService = "qingyangStaffService";//员工
    public static final String payService = "payService";
    public static final String evaluateService = "evaluateService";
    public static final String dzjkcService = "dzjkcService";//电子健康证
    public static final String hosManagerService = "hosManagerService";
    public static final String contrastService = "contrastService";//对比
    public static final String baiduAipService = "baiduAipService";//百度人脸识别
    public static final String questionService = "questionService";//意见反馈
    public static final String ab10JhIdCheckService = "ab10JhIdCheckService";//yibao
    public static final String productService = "productService";//产品列表等
    public static final String fpQyCheckPointService = "fpQyCheckPointService";//精准扶贫区域检测点大屏
    public static final String fpXnhCheckPointService = "fpXnhCheckPointService";//新农合
    public static final String fpJkdaCheckPointService = "fpJkdaCheckPointService";//健康档案
    public static final String fpSelfCheckPointService = "fpSelfCheckPointService";//自定义
    public static final String fpQyResultService = "fpQyResultService";//精准扶贫区域结果页面
    public static final String fpXnhCheckResultService = "fpXnhCheckResultService";//新农合
    public static final String TxApplyService = "txApplyService";
    public static final String fpJkdaCheckResultService = "fpJkdaCheckResultService";
    public static final String wxService = "wxService";//微信
    public static final String smsService = "smsService";
    public static final String accountService = "accountService";//账户处理
    public static final String YwqService = "ywqService";
    public static final String cmsService = "cmsService";
    public static final String kangfuService = "kangfuService";
    public static final String solrService = "solr";
    public static final String newsService = "newsService";
    public static final String diDiHuShiService = "diDiHuShiService";//家庭护师
    public static final String nursingService = "nursingService";//护理
    public static final String followUpTaskService = "followUpTaskService";//护理任务随访
    public static final String followUpPlanService = "followUpPlanService";//护理计划随访
    public static final String clinicService = "clinicService";

    public static final String PresService = "presService";
    public static final String ORG_SER_TC = "ORG_SER_TC";//套餐提取

    /**
     * CLDATA's and DPF's values differ from their names, so code must compare against the
     * constants rather than assume a value from a name.
     */
    public static final String DRUG = "DRUG";//药品库
    public static final String QYRKDATA = "QYRKDATA";//区域人口数据
    public static final String CLDATA = "CLZJCL";
    public static final String JKDADATA = "JKDADATA";//健康档案
    public static final String STAFF_SER_DIY = "STAFF_SER_DIY";//自定义套餐
    public static final String STAFF_SER_TC = "STAFF_SER_TC";//套餐
    public static final String DPF = "DPF_HANDLE";//贫困户评分
    public static final String XNHDATA = "XNHDATA";//新农合数据
    public static final String FPDATA = "FPDATA";//贫困户档案表
    public static final String MRECORD = "MRECORD";

    /**
     * USERINFO and sharedPrefName hold the same value, so either constant gives the same string.
     */
    public static final String USERINFO = "user_info";//用户信息
    public static final String USERPERMISSION = "user_permission";//用户权限
    /**
     * Each of these four values equals its constant's name.
     */
    public static final String FORCE_UPDATE = "FORCE_UPDATE";
    public static final String UPDATE_TITLE = "UPDATE_TITLE";
    public static final String UPDATE_CONTENT = "UPDATE_CONTENT";
    public static final String UPDATE_URL = "UPDATE_URL";

    /**
     * Not final: an assignment anywhere in the app changes it for every later reader.
     */
    public static String REGWAYCODELOGGER = "HLW_DOCTOR_ANDROID";
    public static final String SMS_NAME = "yxHlwyy";
    public static final String sharedPrefName = "user_info";
    public static final String sharedDataName = "data_key";

    public static final String STRING_JC = "JC";
    public static final String STRING_JY = "JY";


    /**
     * Mutable flag, true by default; readers see any runtime change.
     */
    public static boolean LOGGER = true;
    /**
     * IMAGE_URL and H5_Base_URL share one value, and MedicalWeb and NET_URL hold the same value
     * ending in a question mark, so callers append a query string.
     */
    public static final String IMAGE_URL = "https://h5.hospital.example/";
    public static final String H5_Base_URL = "https://h5.hospital.example/";
    public static final String String_help_url = "https://help.hospital.example/help-feedback.html";
    public static final String String_53_kf_url = "http://tb.53kf.com/code/client/YOUR_53KF_CLIENT_ID/1";
    public static final String HLG_URL = "https://h5.hospital.example/ystresource/text/hlg.html";
    public static final String REGISTER_URL = "https://h5.hospital.example/ystresource/text/doctor.html";
    public static final String PRIVACY_URL = "https://h5.hospital.example/ystresource/text/user.html";
    public static final String MedicalWeb = "http://medical.hospital.example/medicalList.aspx?";

    public static final String NET_URL = "http://medical.hospital.example/medicalList.aspx?";

    /**
     * BaseRecyclerActivity.getData lowercases a response's result field before comparing it with
     * this, so the server's value matches in any letter case.
     */
    public static final String SUCCESS = "success";
    /**
     * Static paging defaults, separate from the instance fields of the same names in the list base
     * classes; changing these does not affect those fields.
     */
    public static int mNormalCount = 10;
    public static int mPage = 0;

    /**
     * Request codes run from 10001 to 10009 with no repeats, so each returned result can be told
     * apart.
     */
    public static final int REQUEST_USAGE_DOSAGE_CODE = 10001;//嘱托提交返回
    public static final int REQUEST_SELECT_DRUG_LIST_CODE = 10002;//可选择的药品
    public static final int REQUESTS_EARCHDIAGNOSIS_CODE = 10003;//诊断
    public static final int PRE_REQUEST_CODE = 10004;
    public static final int ADDMEMBER_REQUEST_CODE = 10005;
    public static final int CHOOSEGROUP_REQUEST_CODE = 10006;
    public static final int QUICKPRE_REQUEST_CODE = 10007;
    public static final int SCAN_REQUEST_CODE = 10008;
    public static final int MEDICAL_RECORD_REQUEST_CODE = 10009;
    /**
     * Mutable statics, like LOGGER.
     */
    public static String licenseID = "YOUR_LICENSE_ID";            // 授权的applicationId
    public static String licenseFileName = "idl-license.face-android";

    /**
     * Each page address is H5_Base_URL plus a route ending in query=, joined once when the class
     * loads, so the caller appends the query value.
     */
    public static final String DOCTOR_DETAIL = H5_Base_URL + "hlwyyweb/#/pages/general/doctor?query=";

    public static final String FOLLOWUP_PLAN = H5_Base_URL + "hlwyyweb/#/pages/follow-up/followUpPlan/APPquestionnaire?query=";

    public static final String MEDICINE_PAY = H5_Base_URL + "hlwyyweb/#/pages/medicineMall/medicinePay?query=";

    public static final String FOLLOWUP_PLAN_ANSWERS = H5_Base_URL + "hlwyyweb/#/pages/follow-up/followUpPlan/APPechoAnswers?query=";
}
