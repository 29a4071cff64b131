package app.partition;

import welmevik.util.AppConfig;
import welmevik.util.ExceptionLogger;

/**
 * Reads partition type ids out of the sfdisk output held in AppConfig at construction time.
 */
public class PartitionTypeParser {

    private String sfdiskOutput = "";
    private String listCommand;
    private String idCommand;
    private String sourceDevice;
    private String sourceOptions;
    private String typeCommand;



    public PartitionTypeParser(String device, String options) {

        sourceDevice = device;
        sourceOptions = options;

        try {
            // The output is copied once here, so later changes to AppConfig.sfdiskOutput are not
            // seen by this instance.
            sfdiskOutput = AppConfig.sfdiskOutput;
        } catch (Exception e) {
        }
    }


    /**
	 * Returns the partition type id, read as hex from the "Id=" field of a line of the sfdisk output.
	 * 
	 * @param index the one-based line number whose type is requested
	 * @return the type of that line, or the last type parsed successfully (0 if none) when parsing fails
	 */
	public int getTypePartition(int index) {
        String sfdiskOutputDuplicate = sfdiskOutput;
        // A trailing newline makes sure the last line is also ended by '\n' and gets parsed.
        sfdiskOutputDuplicate = sfdiskOutputDuplicate + "\n";

        int lineIndex = 0;
        String line = "";
        String idSubstr = "";
        int lastType = 0;

        try {
            while(lineIndex<index) {

                if(sfdiskOutputDuplicate.indexOf('\n') == -1) {
                    break;
                }

                // Takes the text after the first "Id=" up to the end of the current line, e.g.
                // "Id=83, bootable" gives "83, bootable"; a line without "Id=" is counted but
                // not parsed.
                line = sfdiskOutputDuplicate.substring(0, sfdiskOutputDuplicate.indexOf('\n'));
                if(line.indexOf("Id=") == -1) {
                    sfdiskOutputDuplicate = sfdiskOutputDuplicate.substring(sfdiskOutputDuplicate.indexOf('\n') + 1);
                    lineIndex++;
                    continue;
                }
                line = line.substring(line.indexOf("Id=") + 3);
                if(line.indexOf(',') != -1) {
                    idSubstr = line.substring(0,line.indexOf(','));
                }
                else {
                    idSubstr = line;
                }
                // Parsed as hex, so "83" is 131; lastType keeps the last good value for the catch
                // branch.
                lastType = Integer.parseInt(idSubstr.trim(), 16);
                sfdiskOutputDuplicate = sfdiskOutputDuplicate.substring(sfdiskOutputDuplicate.indexOf('\n') + 1);
                lineIndex++;
            }

            // If the output has fewer lines than index, the loop stops early and the last parsed
            // id is returned; with no lines at all, parsing "" throws and 0 is returned.
            return Integer.parseInt(idSubstr.trim(), 16);

        } catch (Exception e) {
            ExceptionLogger.logException("sfdisk.getTypePartition", e);
            return lastType;
        }
	}

    public void setListCommand(String s) {
        listCommand = s;
    }

    public void setTypeCommand(String s) {
        typeCommand = s;
    }

    public void setIdCommand(String s) {
        idCommand = s;
    }

}
