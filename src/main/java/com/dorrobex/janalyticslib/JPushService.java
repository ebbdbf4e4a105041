/*
 * Declares a service that inherits all of its behaviour from JCommonService.
 */
package com.dorrobex.janalyticslib;

import cn.jpush.android.service.JCommonService;

public class JPushService extends JCommonService {

}
