package com.selvevex.ProtectBlock;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Scanner;

/**
 * Converts old save files to the current storage.
 */
public class SaveConvert {
	/**
	 * This will convert the old plain text save file to current save method
	 */
	public void convertVersion2Save(File dataFolder)
	{
		
		//create vars
		//save vars
		List<Integer> blockX = new ArrayList<Integer>();
		List<Integer> blockY = new ArrayList<Integer>();
		List<Integer> blockZ = new ArrayList<Integer>();
		List<Integer> blockType = new ArrayList<Integer>();
		List<String> blockOwner = new ArrayList<String>();
		List<String> blockWorld = new ArrayList<String>();
		
		Scanner saveRead;
		try
		{
			// The plain text save is the file named "save" in the data folder.
			saveRead = new Scanner(new File(dataFolder + "/save"));
		}
		catch (FileNotFoundException e)
		{
			ProtectBlock.log.info("Save file not found!");
			return;
		}
		int protectedBlockSize = saveRead.nextInt();
		// nextInt leaves the rest of its line; this nextLine consumes it so the next nextLine
		// reads a whole record.
		saveRead.nextLine();//remove line
		for(int count = 0;count < protectedBlockSize;count++)
		{
			// Coordinates are stored as doubles, and the cast truncates toward zero, e.g. -3.7
			// becomes -3.
			blockX.add((int) saveRead.nextDouble());
			blockY.add((int) saveRead.nextDouble());
			blockZ.add((int) saveRead.nextDouble());
			blockType.add( saveRead.nextInt());
		}
		saveRead.nextLine();//remove line
		
		//now for block owner - converts in this loop
		int blockOwnerSize = saveRead.nextInt();
		saveRead.nextLine();//remove line
		for(int ownerIndex = 0;ownerIndex < blockOwnerSize;ownerIndex++)
		{
			// E.g. "CraftPlayer{name=Steve}" becomes "Steve".
			blockOwner.add(removePlayerTags(saveRead.nextLine()));
		}
		
		//now for block world
		int blockWorldSize = saveRead.nextInt();
		saveRead.nextLine();//remove line
		for(int worldIndex = 0;worldIndex < blockWorldSize;worldIndex++)
		{
			blockWorld.add(saveRead.nextLine());
		}
		
		//now for PB on players list
		int isPBOnPlayersSize = saveRead.nextInt();
		saveRead.nextLine();//remove line
		for(int playerIndex = 0;playerIndex < isPBOnPlayersSize;playerIndex++)
		{
			// Appends to the current players list; convertVersion3Save replaces the list instead.
			ProtectBlock.players.add(removePlayerTags(saveRead.nextLine()));
		}
		
		//now for PB on list
		int isPBOnSize = saveRead.nextInt();
		saveRead.nextLine();//remove line
		for(int pbOnIndex = 0;pbOnIndex < isPBOnSize;pbOnIndex++)
		{
			ProtectBlock.isPBOn.add(Boolean.parseBoolean(saveRead.nextLine()));
		}
		saveRead.close();
		
		//actually add the blocks
		for(int index = 0;index < blockX.size();index++)
		{
			// The lists share one index per block, so owner and world need at least as many
			// entries as blockX. getWorld gives null for a world not loaded under that name.
			ProtectBlock.bm.addBlock(blockX.get(index), blockY.get(index), blockZ.get(index), blockType.get(index), blockOwner.get(index), PBEvents.pB.getServer().getWorld(blockWorld.get(index)));
		}
		ProtectBlock.log.info("Have read save file. Converting...");
	}
	
	/**
	 * This will convert the single "Save.dat" save file to the current save method
	 */
	public void convertVersion3Save(File dataFolder)
	{
		// The objects must be read in the order they were written: owners, types, worlds, x, y, z,
		// then the five ProtectBlock settings.
		try(FileInputStream fis = new FileInputStream(dataFolder + "/Save.dat"); ObjectInputStream ois = new ObjectInputStream(fis))//create streams, closed at the end
		{
	
			List<String> blockOwner = (List<String>) ois.readObject();
			List<Integer> blockType = (List<Integer>) ois.readObject();
			
			List<String> blockWorld = (List<String>) ois.readObject();
			List<Integer> blockX = (List<Integer>) ois.readObject();
			List<Integer> blockY = (List<Integer>) ois.readObject();
			List<Integer> blockZ = (List<Integer>) ois.readObject();
			
			// These assignments replace the current lists and map rather than merging into them.
			ProtectBlock.isPBOn = (List) ois.readObject();
			ProtectBlock.players = (List) ois.readObject();
			ProtectBlock.playersOverride = (List) ois.readObject();
			
			ProtectBlock.worldEnabled = (Map) ois.readObject();
			ProtectBlock.worldEnabledWorlds = (List) ois.readObject();
			
			//actually add the blocks
			for(int index = 0;index < blockX.size();index++)
			{
				ProtectBlock.bm.addBlock(blockX.get(index), blockY.get(index), blockZ.get(index), blockType.get(index), blockOwner.get(index), PBEvents.pB.getServer().getWorld(blockWorld.get(index)));
			}
			
			ProtectBlock.log.info("Have read save file.");
			
		}
		catch (FileNotFoundException e)
		{
			ProtectBlock.log.info("Save file not found!");
		}
		catch (IOException e)
		{
			ProtectBlock.log.info("Save file corrupted?");
			e.printStackTrace();
		}
		catch (ClassNotFoundException e)
		{
			ProtectBlock.log.info("Internal Error Occurred.");
		}
	}
	
	/**
	 * Remove the information tags 
	 * @param name
	 * @return
	 */
	public String removePlayerTags(String name)
	{
		//remove CraftPlayer{name= and }
		return name.replace("CraftPlayer{name=", "").replace("}", "");
	}
}
