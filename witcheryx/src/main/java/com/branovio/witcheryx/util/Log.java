package com.branovio.witcheryx.util;

import com.branovio.witcheryx.main.Main;

import java.io.File;
import java.io.FileWriter;
import java.util.ArrayList;

public class Log {
    public static ArrayList<String> LOG = new ArrayList<>();
    
    /**
     * Appends every LOG entry to a file named after the server start time, then empties LOG, so
     * a later disable (after a reload) writes only the newer entries. An empty LOG writes nothing.
     */
    public static void saveLog(){
        if(LOG.size() > 0){
            File logDir = new File("plugins/WitcheryX/Logs");
            if(!logDir.exists())logDir.mkdir();
            System.out.println(Main.SERVER_START_TIME);
            File log = new File("plugins/WitcheryX/Logs/" + Main.SERVER_START_TIME + ".log");
            try{
                if(!log.exists())log.createNewFile();
                try(FileWriter fw = new FileWriter(log, true)){
                    for(String s : LOG)fw.write(s + "\n");
                    fw.flush();
                }
                LOG.clear();
            }catch(Exception ex){ex.printStackTrace();}
        }
    }
}
