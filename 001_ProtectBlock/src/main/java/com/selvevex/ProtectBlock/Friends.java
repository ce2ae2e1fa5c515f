package com.selvevex.ProtectBlock;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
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
			read(true);
			ProtectBlock.startFriendsSave();
			return true;
		} catch(Exception e){
			e.printStackTrace();
			return false;
		}
	} //Starts up everything
	
	public static List<String> getChilds(String name){
		return listOfFriends.get(fatherKey.get(name));
	} //Gets a Father's children names
	
	public static boolean getChildsContains(String fatherName,String childName){
		if(fatherNames.contains(fatherName)){
			return listOfFriends.get(fatherKey.get(fatherName)).contains(childName);
		}
		else {
			return false;
		}
	}//Checks if Father's children have a specific string
	
	public static synchronized boolean addChild(String fatherName,String childName){
		if(listOfFriends.get(fatherKey.get(fatherName)).add(childName)){
			return true;
		}else{
			return false;
		}
	} //Add a Child to a Father
	
	public static synchronized boolean removeChild(String fatherName,String childName){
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
		fatherKey.put(name, listOfFriends.size()-1);
		addChild(name,name);
	} //Create a Father
	
	public void removeFather(String name){
		listOfFriends.get(fatherKey.get(name)).clear();
		fatherNames.set(fatherKey.get(name), "");
		fatherKey.remove(name);
	} //Removes a Father
	
	public static List<String> getAllFathers(){
		return fatherNames;
	} //Gets all the Fathers
	
	public static boolean save(){
		FileOutputStream fos;
		ObjectOutputStream oos;
		try{
			if(tempDebug) ProtectBlock.log.info(Integer.toString(getAllFathers().size()));
			for(File file:saveFolder.listFiles()){
				if(!endsDat(file.getName())) file.delete();
			}
			for(String names:getAllFathers()){
				saveFile=new File(saveFolder,names+".dat");
				fos=new FileOutputStream(saveFile);
				oos=new ObjectOutputStream(fos);
				if(tempDebug) ProtectBlock.log.info(names);
				oos.writeObject(listOfFriends.get(fatherKey.get(names)));
				oos.close();
				fos.close();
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
		FileInputStream fis;
		ObjectInputStream ois;
		try{
			if(tempDebug){
				for(File file:saveFolder.listFiles()){
					ProtectBlock.log.info(file.getName());
				}
				ProtectBlock.log.info("These were the names of files + directories in the Friends List save folder.");
			}
			for(File save:saveFolder.listFiles()){
				if(tempDebug) ProtectBlock.log.info(save.getName());
				if(!endsDat(save.getName())){
					ProtectBlock.log.info("Converting "+save.getName()+ "'s Friends Save...");
					bR=new BufferedReader(new FileReader(save));
					addFather(save.getName());
					int childListSize=Integer.parseInt(bR.readLine());
					for(int j=0;j<childListSize;j++){
						String tempSaveName=bR.readLine();
						if(tempSaveName!=null && !tempSaveName.equals("") && !tempSaveName.equals(" ")){
							addChild(save.getName(),tempSaveName);
							if(tempDebug) ProtectBlock.log.info(tempSaveName);
						} //Skips missing or blank child names
					}
					bR.close();
				}else{
					fis=new FileInputStream(save);
					ois=new ObjectInputStream(fis);
					addFather(save.getName().replace(".dat", ""));
					listOfFriends.set(fatherKey.get(save.getName().replace(".dat", "")), (List<String>) ois.readObject());
					fis.close();
					ois.close();
				}
				System.gc();
			}
			if(tempDebug){
				ProtectBlock.log.info("Have read Friends List.");
			}
			return true;
		}catch(FileNotFoundException e){
			if(firstRun){
				ProtectBlock.log.info("Friends List Files not found. Will create on close.");
				return false;
			}
			else e.printStackTrace();
		}catch(IOException e){
			if(firstRun){
				ProtectBlock.log.info("Friends List Files not found. Will create on close.");
				return false;
			}
			else e.printStackTrace();
			}
		catch(ClassNotFoundException e){
			if(firstRun){
				ProtectBlock.log.info("Friends List Files not found. Will create on close.");
				return false;
			}
			else e.printStackTrace();
		}
		return false;
	}
	
	public static boolean endsDat(String fileName){
		if(fileName.endsWith(".dat")){
			return true;
		}else{
			return false;
		}
	}
}
