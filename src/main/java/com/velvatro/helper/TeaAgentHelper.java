/*
 * Offers static hooks for registration, resume, pause and purchase; each body is empty, so every
 * call returns at once with no effect.
 */
package com.velvatro.helper;

public class TeaAgentHelper {
	private static final int toutiaoSDKAppid = 161527;
	public static void do_teaAgentInit(){
	}

	public static void do_toutiaoOnRegister(String registerInfo){
	}

	public static void do_toutiaoOnResume(){
	}

	public static void do_toutiaoOnPause(){
	}

	public static void rg_reaagent_Purchase(String orderId, String description, String is_paid, String is_pack, String sku, String currency){
	}


}
