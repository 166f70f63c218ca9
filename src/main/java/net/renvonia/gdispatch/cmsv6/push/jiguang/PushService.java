package net.renvonia.gdispatch.cmsv6.push.jiguang;

import cn.jpush.android.service.JCommonService;

/*
 * 极光推送服务类定义
 */

public class PushService extends JCommonService {

	
}
