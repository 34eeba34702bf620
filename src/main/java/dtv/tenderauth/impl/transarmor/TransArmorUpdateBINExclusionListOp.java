package dtv.tenderauth.impl.transarmor;

import dtv.hardware.HardwareMgr;
import dtv.hardware.ppad.IDtvPinPad;
import dtv.hardware.ppad.PinPadException;
import dtv.i18n.IFormattable;
import dtv.i18n.IResourceFormattable;
import dtv.pos.common.PromptKey;
import dtv.pos.iframework.event.IXstEvent;
import dtv.pos.iframework.op.IOpResponse;
import dtv.tenderauth.event.IAuthResponse;
import dtv.util.config.ConfigUtils;
import dtv.util.config.FileConfig;

import java.io.File;
import java.io.FilenameFilter;
import java.util.Arrays;
import java.util.Comparator;

import javax.inject.Inject;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * Updates the BIN exclusion list on the pin pad. <br>
 * When the "updateDir" parameter is set, the operation looks in that directory for the file "kmailin.tgx" <br>
 * (or else the newest "*.tgx" file) and pushes it to the pin pad before running the update. <br>
 * <br>
 */
public class TransArmorUpdateBINExclusionListOp
        extends AbstractTransArmorUtilityOp {

    private static final Logger _logger = LogManager.getLogger(TransArmorUpdateBINExclusionListOp.class);
    /**
     * Only a file with exactly this name (case-sensitive) is ever pushed to the pin pad. See
     * pushBINFileToPinPad.
     */
    private final String BIN_FILE_NAME = "kmailin.tgx";
    /**
     * We need this to be the specific file to send to the pinpad for the bin exclusion range to update
     */
    private File _binFile;
    /**
     * All .tgx files found in the updateDir; removed after a successful update
     */
    private File[] _binFiles;
    @Inject
    private HardwareMgr _hardwareMgr;


    @Override
    public boolean isOperationApplicable() {
        // With no BIN file the op is skipped, so handleInitialState never runs with a null
        // _binFile.
        if (_binFile == null) { // no BIN file found
            return false;
        }
        return super.isOperationApplicable();
    }

    @Override
    public void setParameter(String argName,
            String argValue) {
        // The directory is scanned once, when the parameter is set. Files added later are not seen
        // by this instance.
        if ("updateDir".equals(argName)) {
            FileConfig config = new FileConfig(argValue);
            // Replaces all instances of system variables in the config string
            // with their values
            File updateDir = ConfigUtils.toFile(config);
            _binFile = getBinTblFile(updateDir);
        } else {
            super.setParameter(argName, argValue);
        }
    }

    /**
     * Retrieves the BIN file to use. A file named "kmailin.tgx" is preferred; otherwise the most recent file whose
     * name ends with ".tgx" (any case) is returned.
     * 
     * @param argUpdateDir The directory in which we will be looking for BIN files.
     * @return a File handle for the bin file if one is available.
     */
    protected File getBinTblFile(File argUpdateDir) {
        if (!argUpdateDir.isDirectory()) {
            return null;
        }
        // An exact-name match returns before _binFiles is filled. In that case only _binFile is
        // deleted after a successful update.
        for (File file : argUpdateDir.listFiles()) {
            if (file.getName().equals(BIN_FILE_NAME)) {
                return file;
            }
        }
        _binFiles = argUpdateDir.listFiles(new FilenameFilter() {

            @Override
            public boolean accept(File argDirectory,
                    String argFileName) {
                // The match ignores case, so a file such as "Update.TGX" can be chosen here.
                // pushBINFileToPinPad still refuses any file not named exactly kmailin.tgx.
                return argFileName.toLowerCase().endsWith(".tgx");
            }

        });
        if ((_binFiles == null) || (_binFiles.length == 0)) {
            return null;
        }
        // Files are sorted by lastModified, newest first. Times 2000 and 1000 sort as [2000,
        // 1000], so index 0 is the newest. Equal times keep their listing order because object
        // sorts are stable.
        Arrays.sort(_binFiles, new Comparator<File>() {

            @Override
            public int compare(File f1,
                    File f2) {
                // Sort the newest files first.
                if (f1.lastModified() < f2.lastModified()) {
                    return 1;
                }
                if (f1.lastModified() > f2.lastModified()) {
                    return -1;
                }
                return 0;
            }
        });
        return _binFiles[0];
    }

    /** {@inheritDoc} */
    @Override
    protected IOpResponse handleInitialState() {
        try {
            // The busy state is ended on every path. When the push succeeds, the superclass runs
            // the update through performTransArmorOperation.
            if (pushBINFileToPinPad(_binFile)) {
                // now call DO Bin exclusion update
                _busyState.end();
                return super.handleInitialState();
            }
            // A refused file completes the op without an update and without changing the
            // TransArmor flag.
            _logger.error("THE FILE " + _binFile.getName() + " CANNOT BE PUSHED INTO THE PINPAD TO "
                    + "UPDATE BIN EXCLUSION RANGE. FILE NAME SHOULD BE \""
                    + BIN_FILE_NAME + "\"");
            _busyState.end();
        } catch (PinPadException ex) {
            _logger.error("An error occured while updating TransArmor bin exclusion", ex);
            _busyState.end();
            // A pin pad error is treated as a failed update: the flag is cleared and the help-desk
            // prompt is shown.
            return handleVoid();
        }
        return HELPER.completeResponse();
    }

    /**
     * Called when the auth call has a success Response
     * 
     * @param argResponse - the IAuthResponse instance returned from calling auth
     * @return an IOpResponse instance to further process the response
     */
    @Override
    protected IOpResponse handleSuccess(IAuthResponse argResponse) {
        // remove old bin files from the updateDir
        if (_binFile != null) {
            // Delete results are ignored, so a file that cannot be removed stays in the directory
            // and can be found again on a later scan.
            _binFile.delete();
        }
        // remove all files with TGX extension so that they aren't processed again
        if (_binFiles != null) {
            for (File file : _binFiles) {
                file.delete();
            }
        }
        //Enable transarmor flag on PINPAD 
        IDtvPinPad pp = _hardwareMgr.getPinPad();
        pp.setTransArmorFlag(Boolean.TRUE);
        return HELPER.completeResponse();
    }

    /**
     * handle cancel and void
     * 
     * @return result of process
     */
    @Override
    protected IOpResponse handleVoid() {
        IDtvPinPad pp = _hardwareMgr.getPinPad();
        //Disable the transarmor flag on the PINPAD
        pp.setTransArmorFlag(Boolean.FALSE);
        setOpState(DISPLAYING_MESSAGE);
        // The help-desk phone text comes from the phone resource bundle and is passed as the
        // prompt argument.
        IResourceFormattable helpDeskPhone =
                (IResourceFormattable) _formattables.getTranslatable("_generalHelpDesk");
        helpDeskPhone.setResourceBundleName("dtv.pos.i18n.phone");
        return HELPER.getPromptResponse(PromptKey.valueOf("TR_BIN_UPDATE_FAILED"), helpDeskPhone);
    }

    /**
     * Performs the call to the pinpad library
     * 
     * @return a IXstEvent that has the auth result
     * @throws PinPadException when the pinpad determines it can't manage a request.
     */
    @Override
    protected IXstEvent performTransArmorOperation()
            throws PinPadException {
        IDtvPinPad pp = _hardwareMgr.getPinPad();
        return pp.updateBINExclusionList();
    }

    /**
     * Puts the BIN file onto the hardware.
     * 
     * @param argFile bin file to be pushed. Currently only kmailin.tgx is supported.
     * @return true if the file was loaded onto the pinpad successfully. False if unsuccessful or the file did not have
     *         the correct name.
     * @throws PinPadException if the pinpad system can't handle a request
     */
    protected Boolean pushBINFileToPinPad(File argFile)
            throws PinPadException {
        IDtvPinPad pp = _hardwareMgr.getPinPad();
        if (argFile.getName().equals(BIN_FILE_NAME)) {
            return pp.storeTransArmorFile(argFile);
        }
        return false;
    }
}
