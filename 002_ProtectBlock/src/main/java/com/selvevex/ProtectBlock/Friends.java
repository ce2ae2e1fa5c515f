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

/**
 * The list of friends
 * format: 
 * 1) single list for each player
 * 2) all lists have the players name in them.
 * 3) all lists are kept in a list of lists of strings
 * 4) the father list is separate (String), with a map from father name to list index
 */
public class Friends
{
	//the file locations and stuff
	private static List<List<String>> listOfFriends = new ArrayList<List<String>>();
	/**
	 * fatherKey maps a name to its index in both listOfFriends and fatherNames. addFather appends
	 * to both, so the indexes stay equal.
	 */
	private static Map<String, Integer> fatherKey = new HashMap<String, Integer>();
	private static List<String> fatherNames = new ArrayList<String>();
	/**
	 * This is the template for new lists. start() puts the placeholder " " in it, so each list
	 * begins with that entry.
	 */
	private static List<String> tempFatherFriend = new ArrayList<String>();
	private static BufferedReader bR;
	static File dataFolder;
	private static File saveFolder;
	private static File saveFile;
	private static boolean saveFolderCreated;
	
	//debug
	public static boolean tempDebug;
	
	//temp check
	public static boolean tempRunning = true;
	
	/**Call when the plugin enables
	 * @return 
	 **/
	public static boolean start()
	{
		try
		{
			//create directory if does not exist
			saveFolder = new File(dataFolder, "/Friends-Save");
			// mkdir returns false when the folder already exists or can't be made; the flag only
			// picks the log message.
			saveFolderCreated = saveFolder.mkdir();
			
			//info
			if(tempDebug)
			{
				if(saveFolderCreated)
				{
					ProtectBlock.log.info("Friends List Save folder Created.");
				}
				else
				{
					ProtectBlock.log.info("Friends List Save folder Exists.");
				}
				
				//debug info
				ProtectBlock.log.info("Protect Block Friends List Started");
			}
			
			//a temp one for below
			tempFatherFriend.add(" ");
			
			// Lists are read before startFriendsSave, so a save started from there writes the
			// loaded lists.
			read(true);
			ProtectBlock.startFriendsSave();
			return true;
		}
		catch (Exception e)
		{
			e.printStackTrace(); 
		}
		return false;
	}
	
	/**
	 * Get the whole child list for the friend chosen
	 * @param name
	 * @return
	 */
	public static List<String> getChilds(String name)
	{
		// Returns the live list. A name with no key unboxes null and throws NullPointerException.
		return listOfFriends.get(fatherKey.get(name));
	}
	
	/**
	 * Does the Father have this Child?
	 * @param fatherName
	 * @param childName
	 * @return
	 */
	public static boolean getChildsContains(String fatherName, String childName)
	{
		//only if the father has a list, then it checks if this name is in the list, if not returns false, error.
		if(fatherNames.contains(fatherName))
		{
			return listOfFriends.get(fatherKey.get(fatherName)).contains(childName);
			
		}
		return false;
	}
	
	/**
	 * Add a child to any friends list required
	 * @param fatherName
	 * @param childName
	 * @return
	 */
	public synchronized static boolean addChild(String fatherName, String childName)
	{
		// ArrayList.add always returns true and allows duplicates, so this returns true whenever
		// the father exists. An unknown father throws NullPointerException.
		if (listOfFriends.get(fatherKey.get(fatherName)).add(childName))
		{
			return true;
		}
		
		return false;
	}
	
	/**
	 * Remove a child from a friends list
	 * @param fatherName
	 * @param childName
	 * @return
	 */
	public static synchronized boolean removeChild(String fatherName, String childName)
	{
		//go thru
		for(int childIndex = 0; childIndex < listOfFriends.get(fatherKey.get(fatherName)).size(); childIndex++)
		{
			//if its equal
			if(listOfFriends.get(fatherKey.get(fatherName)).get(childIndex).equals(childName))
			{
				//remove and return true
				listOfFriends.get(fatherKey.get(fatherName)).remove(childIndex);
				// Only the first matching entry is removed.
				return true;
			}
		}
		
		//doesn't have it
		return false;
	}
	
	/**
	 * Add a father when someone joins the server
	 */
	public static void addFather(String name)
	{
		listOfFriends.add(new ArrayList<String>(tempFatherFriend));
		fatherNames.add(name);
		// The new list is always last. A repeated name gets a second list and the key moves to it,
		// leaving the first list with no key.
		fatherKey.put(name, listOfFriends.size()-1);
		// Example: after start(), with 3 fathers, addFather("Bob") gives index 3 and the list ["
		// ", "Bob"].
		addChild(name, name);
	}
	
	/**
	 * Remove a string from father
	 */
	public void removeFather(String name)
	{
		//clear
		listOfFriends.get(fatherKey.get(name)).clear();
		
		//set to empty name
		fatherNames.set(fatherKey.get(name), "");
	
		//remove key
		fatherKey.remove(name);
	}
	
	/**
	 * Get the name for all fathers
	 * @return
	 */
	public static List<String> getAllFathers()
	{
		return fatherNames;
	}
	
	/**
	 * Save each father's list to its own ".dat" file in the save folder.
	 * Files not ending with ".dat" are deleted first.
	 */
	public static boolean save()
	{
		try
		{
			//see fathers
			if(tempDebug)
			{
				ProtectBlock.log.info(Integer.toString(getAllFathers().size()));
			}
			
			//delete all non .dat files
			for(File file : saveFolder.listFiles())
			{
				// Old text saves are deleted here. read() converts them at start, and every loaded
				// father is written back as a .dat below.
				if(!endsDat(file.getName()))
				{
					file.delete();
				}
			}
			
			//then begin save loop
			for (String names : getAllFathers())
			{
				//a removed father keeps his place, with no key
				if (!fatherKey.containsKey(names))
				{
					// A removed father keeps his slot in fatherNames but has no key.
					continue;
				}
				// The file name is the father's name plus ".dat"; read() strips ".dat" to get the
				// name back.
				saveFile = new File(saveFolder, names + ".dat");
				//the streams are closed at the end
				try (FileOutputStream fos = new FileOutputStream(saveFile); ObjectOutputStream oos = new ObjectOutputStream(fos))
				{
					if (tempDebug)
					{
						ProtectBlock.log.info(names);
					}
					//save
					oos.writeObject(listOfFriends.get(fatherKey.get(names)));
				}
			}
			
			if(tempDebug)
			{
				//save output
				ProtectBlock.log.info("Have saved Friends List");
			}
			return true;
		}
		catch (IOException e)
		{
			// One failed file ends the whole loop, so fathers after it are not saved this run.
			e.printStackTrace();
			ProtectBlock.log.info("Have not saved Friends Lists. try again.");
		}
		return false;
	}
	
	/**
	 * Read the friends lists from the save folder.
	 * Files not ending with ".dat" are converted from the old text format.
	 * @param firstRun
	 * @return
	 */
	public static boolean read(boolean firstRun)
	{
		// Set to false if any file fails; the other files are still read.
		boolean readAll = true;
			//debug prnt out
			if(tempDebug)
			{
				//prnt out names of folder
				for(File file : saveFolder.listFiles())
				{
					ProtectBlock.log.info(file.getName());
				}
				ProtectBlock.log.info("These were the names of files + directories in the Friends List save folder.");
			}
			
			//read for each file in save directory. this will catch the .dat files.
			for(File save : saveFolder.listFiles())
			{
			//each file on its own: one that can't be read is skipped, the others are still read
			try
			{
				//debug line
				if(tempDebug)
				{
					ProtectBlock.log.info(save.getName());
				}
				
				if(!endsDat(save.getName()))
				{
					// Old format: the first line is the count, then one name per line, with blank
					// and " " lines skipped. E.g. file "Bob" holding 2, Ann, Cid gives [" ",
					// "Bob", "Ann", "Cid"].
					ProtectBlock.log.info("Converting " + save.getName() + "'s Friends Save...");
					//create the reader, closed at the end
					try (BufferedReader bR = new BufferedReader(new FileReader(save)))
					{
						//create father
						addFather(save.getName());
						
						//get list size (first line)
						int childListSize = Integer.parseInt(bR.readLine());
						
						//move the lines to the storage lists
						for (int childIndex = 0; childIndex < childListSize; childIndex++)
						{
							//temp string
							String tempSaveName = bR.readLine();
							if (tempSaveName != null && !tempSaveName.equals("") && !tempSaveName.equals(" "))
							{
								//add name and stuff
								addChild(save.getName(), tempSaveName);
								
								//debug
								if(tempDebug)
								{
									//prnt the name
									ProtectBlock.log.info(tempSaveName);
								}
							}
						}
					}
				}
				else
				{
					//create streams, closed at the end
					try (FileInputStream fis = new FileInputStream(save); ObjectInputStream ois = new ObjectInputStream(fis))
					{
						//create father
						addFather(save.getName().replace(".dat", ""));
						
						//get dat and set it
						listOfFriends.set(fatherKey.get(save.getName().replace(".dat", "")), (List<String>) ois.readObject());
					}
				}
			}
			catch (IOException | ClassNotFoundException | NumberFormatException e)
			{
				// The father may already have been added before the failure, leaving a list with
				// only the placeholder and his own name.
				readAll = false;
				ProtectBlock.log.info("Could not read " + save.getName() + "'s Friends Save.");
				// Stack traces are skipped on the first run; the log line above still names the
				// file.
				if (!firstRun)
				{
					e.printStackTrace();
				}
			}
				
				//clean
				System.gc();
			}
			
			//debug output
			if(tempDebug)
			{
				ProtectBlock.log.info("Have read Friends List.");
			}
			return readAll;
	}

	//static methods
	
	/**
	 * Is this a ".dat" save file?
	 * true if ends with ".dat"
	 * @param fileName
	 * @return
	 */
	public static boolean endsDat(String fileName)
	{
		// The check is case-sensitive, so "Bob.DAT" is treated as an old text save.
		if(fileName.endsWith(".dat"))
		{
			return true;
		}
		
		return false;
	}
}
