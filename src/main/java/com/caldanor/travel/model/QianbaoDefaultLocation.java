/*
 * A QianbaoLocation whose constructor fixes preset coordinates and an address string.
 */
package com.caldanor.travel.model;

/**  
 *  这个类用于地图显示中,原点坐标的坐标
 */
public class QianbaoDefaultLocation extends QianbaoLocation{
	public QianbaoDefaultLocation() {
		super(
				32.168792724609375, 
				118.70343017578125, 
				"示例省示例市示例区示例路1号");
	}
	
}
