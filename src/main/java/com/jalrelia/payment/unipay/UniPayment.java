/*
 * Builds and signs UnionPay ACP gateway requests through AcpService. pay assembles a consume
 * request, signs it and keeps an auto-submitting HTML form for the caller to fetch through
 * getFormHTML. refund posts a signed refund request to the back-end URL and checks the signed
 * synchronous reply. The constructor loads the SDK properties that both methods read for URLs and
 * signing.
 */
package com.jalrelia.payment.unipay;

import com.unionpay.acp.sdk.AcpService;
import com.unionpay.acp.sdk.SDKConfig;
import com.jalrelia.payment.PaymentOrder;
import com.jalrelia.payment.RefundOrder;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import org.apache.log4j.Logger;

public class UniPayment {
	private static final Logger logger = Logger.getLogger(UniPayment.class);
	private String formHTML;
	//编码方式
	public static String encoding_UTF8 = "UTF-8";
	public static String encoding_GBK = "GBK";
	
	//报文版本号
	public static String version = "5.0.0";
	
	/**
	 * Gives a 14-digit local-clock stamp, year down to seconds, used as txnTime by both request
	 * types.
	 */
	public static String getCurrentTime() {
		return new SimpleDateFormat("yyyyMMddHHmmss").format(new Date());
	}
	
	/**
	 * Runs on every instantiation, so each new instance reloads the SDK properties before pay or
	 * refund reads the request URLs from them.
	 */
	public UniPayment() {		
		SDKConfig.getConfig().loadPropertiesFromSrc();
	}
	
	/**
	 * Returns true only once the form has been built. Any exception is logged and turns into
	 * false, so callers should check the result before using getFormHTML.
	 */
	public boolean pay(PaymentOrder order) {
		Map<String, String> requestData = new HashMap<String, String>();
		try {
	        requestData.put("version", version);                   //版本号
	        requestData.put("encoding", encoding_UTF8);            //字符集编码
	        requestData.put("signMethod", "01");                   //签名方法
	        requestData.put("txnType", "01");                      //交易类型
	        requestData.put("txnSubType", "01");                   //交易子类
	        requestData.put("bizType", "000201");                  //业务类型
	        requestData.put("channelType", "07");                  //渠道类型

	        /***商户接入参数***/
	        requestData.put("merId", order.getMerchantId());                  //商户号码
	        requestData.put("accessType", "0");                    //接入类型
	        requestData.put("orderId", order.getOrderId());                //商户订单号
	        requestData.put("txnTime", getCurrentTime());          //订单发送时间，格式为YYYYMMDDhhmmss
	        requestData.put("currencyCode", "156");                //交易币种（156 人民币）
	        requestData.put("txnAmt", String.valueOf(order.getAmount())); //交易金额

	        //前台通知地址
	        requestData.put("frontUrl", order.getFrontUrl());
	        //后台通知地址
	        requestData.put("backUrl", order.getNotifyUrl());

	        // Signing works on the finished map, so every field must be put before this call; a
	        // field added afterwards would not be covered by the signature.
	        Map<String, String> submitFromData = AcpService.sign(requestData, encoding_UTF8);//签名
	        String requestFrontUrl = SDKConfig.getConfig().getFrontRequestUrl();  //获取请求银联的前台地址
	        // The form is stored on the instance instead of being returned. Each successful pay
	        // replaces it, and a pay that fails before this line leaves the previous value.
	        formHTML = AcpService.createAutoFormHtml(requestFrontUrl, submitFromData, encoding_UTF8); //生成自动跳转的Html表单
	        
	        logger.debug("打印请求HTML，此为请求报文，为联调排查问题的依据");

	        logger.debug("------------------------FORM--------------------------------");

	        logger.debug(formHTML);
	        logger.debug("------------------------MROF--------------------------------");
	        return true;
		} catch (Exception ex) {
			logger.error("调用网银支付失败", ex);
			return false;
		}
	}
	
	/**
	 * Unlike pay, this method lets SDK exceptions escape and throws on every outcome other than
	 * respCode "00", so whenever it returns normally the result is true.
	 */
	public boolean refund(RefundOrder refundOrder) throws Exception {
		Map<String, String> requestData = new HashMap<String, String>();
		
		/***产品参数***/
        requestData.put("version", version);                   //版本号
        requestData.put("encoding", encoding_UTF8);                   //字符集编码
        requestData.put("signMethod", "01");                   //签名方法
        requestData.put("txnType", "04");                      //交易类型
        requestData.put("txnSubType", "00");                   //交易子类
        requestData.put("bizType", "000201");                  //业务类型

        requestData.put("channelType", "07");                  //渠道类型

        /***商户接入参数***/
        requestData.put("merId", refundOrder.getMerchantId());                    //商户代码
        requestData.put("accessType", "0");                  //接入类型
        // The refund id goes in orderId, and origQryId further down ties the refund to the
        // original consume's queryId.
        requestData.put("orderId", refundOrder.getRefundId());                    //退款单号
        requestData.put("txnTime", getCurrentTime());                //订单发送时间
		requestData.put("currencyCode", "156");                //交易币种（156 人民币）	        
		requestData.put("txnAmt", String.valueOf(refundOrder.getAmount())); //交易金额
        requestData.put("backUrl", refundOrder.getNotifyUrl());
        
        requestData.put("origQryId", refundOrder.getTradeNo());	//原消费的queryId
        
        Map<String, String> reqData = AcpService.sign(requestData, encoding_UTF8);//签名
		String url = SDKConfig.getConfig().getBackRequestUrl();//获取请求银联的后台地址
		// The reply is synchronous. An empty map means no reply or a non-200 status, and that case
		// is handled in the last else branch.
		Map<String, String> rspData = AcpService.post(reqData,url,encoding_UTF8);  //发送请求报文并接受同步应答

		boolean succeed = false;
		if (!rspData.isEmpty()) {
			// The signature is checked before respCode is read, so a reply that fails verification
			// never decides the result.
			if (AcpService.validate(rspData, encoding_UTF8)) {
				logger.debug("验证签名成功");
				String respCode = rspData.get("respCode"); //应答码
				
				//处理应答码逻辑
				logger.debug("应答码：" + respCode);
				
				// Codes "03" to "05" leave the state unknown, so the exception tells the caller to
				// run a status query instead of treating the refund as failed.
				if ("00".equals(respCode)) {
					succeed = true;
				} else if ("03".equals(respCode) || "04".equals(respCode) || "05".equals(respCode)) {
					//后续需发起交易状态查询交易确定交易状态
					throw new Exception("后续需发起交易状态查询交易确定交易状态，状态代码：" + respCode);
				} else {
					//其他应答码为失败请排查原因
					logger.error("其他应答码为失败请排查原因");
					logger.error(rspData);
					throw new Exception("其他应答码为失败请排查原因");
				}
			} else {
				logger.error("验证签名失败");
				throw new Exception("验证签名失败");
			}
		} else {
			logger.error("未获取到返回报文或返回http状态码非200");
			throw new Exception("向服务器发出的请求失败");
		}
		return succeed;
	}

	/**
	 * Returns null before any pay has stored a form.
	 */
	public String getFormHTML() {
		return formHTML;
	}
	
}
