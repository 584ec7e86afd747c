/*
 * Standalone main that prints values framed by separator lines. It runs test, echoes the current
 * second time from StringUtils, and then reports whether a sample string contains a comma and at
 * what index.
 */
package com.ai9475.mimi.widget;

import com.ai9475.mimi.common.StringUtils;

public class OnlyTest {

	private int sumNum;
		
	
	public static void main(String[] args) {
		OnlyTest ot = new OnlyTest();
		ot.test();
		ot.echo(""+StringUtils.getCurrentSecondTime());
		
		String str = ",年龄段秘密用逗号分开如1820";
		// The sample string begins with a comma, so indexOf returns 0 and the output is "yes_0".
		if(str.indexOf(",")==-1){
			ot.echo("不存在,号"+str.indexOf(","));
		}else{
			ot.echo("yes_"+str.indexOf(","));
		}
	}
	
	public void test(){
		// sumNum is never assigned, so it stays 0 and this first branch is the one that runs.
		if(sumNum<1){
			System.out.println("4444444444444444444444");
		}else{
			System.out.println("555555555");
		}
		
	}
	
	public void echo(String s){
		System.out.println("____________________________________________________");
		System.out.println(s);
		System.out.println("____________________________________________________");
	}
}
