/*
 * Keeps each player's friends list in memory and stores it as one file per player. fatherKey maps
 * a father name to an index shared by listOfFriends and fatherNames, so the three must change
 * together. The constructor must run before start, because it creates these static collections.
 * start then prepares the save folder, loads saves through read and calls
 * ProtectBlock.startFriendsSave. save writes each keyed list as a serialized .dat file, and read
 * also accepts a plain-text format that the next save replaces.
 */
package com.selvevex.ProtectBlock;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class Friends {
	private static List<List<String>> listOfFriends;
	private static Map<String,Integer> fatherKey;
	private static List<String> fatherNames;
	/**
	 * Template copied into each new father's list; start gives it one single-space entry.
	 */
	private static List<String> tempFatherFriend;
	public PBEvents pbEvents;
	private static BufferedReader bR; 
	static File dataFolder;
	private static File saveFolder;
	private static File saveFile;
	private static boolean saveFolderCreated;
	public static boolean tempDebug=false;
	public static boolean tempRunning=true;
	
	Friends(){
		listOfFriends=new ArrayList<List<String>>();
		fatherKey=new HashMap<String,Integer>();
		fatherNames=new ArrayList<String>();
		tempFatherFriend=new ArrayList<String>();
	}
	public static boolean start(){
		try{
			saveFolder=new File(dataFolder,"/Friends-Save");
			// mkdir returns false when the folder already exists, which here only changes the
			// debug message.
			saveFolderCreated=saveFolder.mkdir();
			if(tempDebug){
				if(saveFolderCreated){
					ProtectBlock.log.info("Friends List Save folder Created.");
				} else {
					ProtectBlock.log.info("Friends List Save folder Exists.");
				}
				ProtectBlock.log.info("Protect Block Friends List Started");
			}
			tempFatherFriend.add(" ");
			// The result of read is ignored, so an unreadable save does not make start fail.
			read(true);
			ProtectBlock.startFriendsSave();
			return true;
		} catch(Exception e){
			e.printStackTrace();
			return false;
		}
	} //Starts up everything
	
	public static List<String> getChilds(String name){
		// An unknown name has no key, so unboxing the null index throws NullPointerException.
		return listOfFriends.get(fatherKey.get(name));
	} //Gets a Father's children names
	
	public static boolean getChildsContains(String fatherName,String childName){
		// Checking fatherNames first avoids that exception; a removed father's name was blanked
		// there, so it returns false.
		if(fatherNames.contains(fatherName)){
			return listOfFriends.get(fatherKey.get(fatherName)).contains(childName);
		}
		else {
			return false;
		}
	}//Checks if Father's children have a specific string
	
	/**
	 * This and removeChild lock on the Friends class; the other methods take no lock.
	 */
	public static synchronized boolean addChild(String fatherName,String childName){
		if(listOfFriends.get(fatherKey.get(fatherName)).add(childName)){
			return true;
		}else{
			return false;
		}
	} //Add a Child to a Father
	
	public static synchronized boolean removeChild(String fatherName,String childName){
		// Only the first matching entry is removed, so a name listed twice stays once.
		for(int x=0;x<listOfFriends.get(fatherKey.get(fatherName)).size();x++){
			if(listOfFriends.get(fatherKey.get(fatherName)).get(x).equals(childName)){
				listOfFriends.get(fatherKey.get(fatherName)).remove(x);
				return true;
			}
		}
		return false;
	} //Removes a child from a Father
	
	public static void addFather(String name){
		listOfFriends.add(new ArrayList<String>(tempFatherFriend));
		fatherNames.add(name);
		// Adding an existing name again appends a second list and points the key at the new index.
		fatherKey.put(name, listOfFriends.size()-1);
		// After start, a new father's list is the single-space entry followed by his own name.
		addChild(name,name);
	} //Create a Father
	
	public void removeFather(String name){
		listOfFriends.get(fatherKey.get(name)).clear();
		// The slot is blanked rather than removed so the indexes stored for other fathers stay
		// valid.
		fatherNames.set(fatherKey.get(name), "");
		fatherKey.remove(name);
	} //Removes a Father
	
	public static List<String> getAllFathers(){
		return fatherNames;
	} //Gets all the Fathers
	
	public static boolean save(){
		try{
			if(tempDebug) ProtectBlock.log.info(Integer.toString(getAllFathers().size()));
			for(File file:saveFolder.listFiles()){
				// Deleting non-.dat files removes plain-text saves that read has already
				// converted, before their .dat versions are written.
				if(!endsDat(file.getName())) file.delete();
			}
			for(String names:getAllFathers()){
				if(!fatherKey.containsKey(names)) continue; //A removed Father keeps his place, with no key
				saveFile=new File(saveFolder,names+".dat");
				try(FileOutputStream fos=new FileOutputStream(saveFile);ObjectOutputStream oos=new ObjectOutputStream(fos)){
					if(tempDebug) ProtectBlock.log.info(names);
					oos.writeObject(listOfFriends.get(fatherKey.get(names)));
				}
			}
			if(tempDebug) ProtectBlock.log.info("Have saved Friends List");
			return true;
		}catch(IOException e){
			e.printStackTrace();
			ProtectBlock.log.info("Have not saved Friends Lists. try again.");
			return false;
		}
	}//Saves all Lists
	
	public static boolean read(boolean firstRun){
		boolean readAll=true;
			if(tempDebug){
				for(File file:saveFolder.listFiles()){
					ProtectBlock.log.info(file.getName());
				}
				ProtectBlock.log.info("These were the names of files + directories in the Friends List save folder.");
			}
			for(File save:saveFolder.listFiles()){
			try{
				if(tempDebug) ProtectBlock.log.info(save.getName());
				if(!endsDat(save.getName())){
					ProtectBlock.log.info("Converting "+save.getName()+ "'s Friends Save...");
					try(BufferedReader bR=new BufferedReader(new FileReader(save))){
						// The father is added before parsing, so a bad count line still leaves him
						// with the default list.
						addFather(save.getName());
						// The first line holds how many child-name lines follow.
						int childListSize=Integer.parseInt(bR.readLine());
						for(int j=0;j<childListSize;j++){
							String tempSaveName=bR.readLine();
							if(tempSaveName!=null && !tempSaveName.equals("") && !tempSaveName.equals(" ")){
								addChild(save.getName(),tempSaveName);
								if(tempDebug) ProtectBlock.log.info(tempSaveName);
							} //Skips missing or blank child names
						}
					}
				}else{
					try(FileInputStream fis=new FileInputStream(save);ObjectInputStream ois=new ObjectInputStream(fis)){
						addFather(save.getName().replace(".dat", ""));
						// The stored list replaces the default one whole, so it keeps whatever
						// entries it was saved with.
						listOfFriends.set(fatherKey.get(save.getName().replace(".dat", "")), (List<String>) ois.readObject());
					}
				}
			}catch(IOException | ClassNotFoundException | NumberFormatException e){
				readAll=false; //Skips this file, the others are still read
				ProtectBlock.log.info("Could not read "+save.getName()+"'s Friends Save.");
				// At startup only the log line appears; later reads also print the stack trace.
				if(!firstRun) e.printStackTrace();
			}
				System.gc();
			}
			if(tempDebug){
				ProtectBlock.log.info("Have read Friends List.");
			}
			return readAll;
	}
	
	public static boolean endsDat(String fileName){
		// The check is case-sensitive, so a file ending in .DAT is read as a plain-text save.
		if(fileName.endsWith(".dat")){
			return true;
		}else{
			return false;
		}
	}
}
