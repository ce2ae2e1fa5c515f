/*
 * Holds package-wide static lists of block coordinates, types, owners and worlds, plus player-name
 * lists; playersOverride is never initialized here and stays null until assigned.
 */
package com.selvevex.ProtectBlock;

import java.util.ArrayList;
import java.util.List;

public class BlockManagement {
	static List<Double> blockX=new ArrayList<Double>();
	static List<Double> blockY=new ArrayList<Double>();
	static List<Double> blockZ=new ArrayList<Double>();
	static List<Integer> blockType=new ArrayList<Integer>();
	static List<String> blockOwner=new ArrayList<String>();
	static List<String> players=new ArrayList<String>();
	static List<String> blockWorld=new ArrayList<String>();
	static List<String> playersOverride;
}
