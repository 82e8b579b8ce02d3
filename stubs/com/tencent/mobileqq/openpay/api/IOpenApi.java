package com.tencent.mobileqq.openpay.api;

/**
 * Stand-in for QQ wallet's payment API (IOpenApi).
 */
public interface IOpenApi {

    boolean isMobileQQInstalled();

    boolean isMobileQQSupportApi(String api);
}
