/*
 * Command-line entry point that parses flags into its own fields with JCommander, picks one scan
 * mode and writes the result through ScanOutput.save. main checks the delta options, then
 * dispatches by precedence: help, single file, folder (certificate, JavaScript, Python or full
 * scan), then dependency file. Each scan method builds a FileAnalyzer over the target and feeds it
 * paths, walked in parallel for folders. It then copies the analyzer's collected lists into a new
 * ScanOutput built from this instance. Python mode needs scanPythonSetupFile before scanPython,
 * because the first fills pythonSetupFileList, which the second uses to skip setup folders and to
 * build its reported list.
 */
package com.oracle.oscs.client.Scanner;

import ch.qos.logback.classic.Level;

import com.beust.jcommander.JCommander;
import com.beust.jcommander.Parameter;
import com.beust.jcommander.ParameterException;
import com.oracle.oscs.common.Artifact.Python;
import com.oracle.oscs.common.Artifact.SecurityAudit.Entry.CertificateEntry;
import com.oracle.oscs.common.model.ScanOutput;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.security.Security;
import java.util.Arrays;
import java.util.List;
import java.util.StringJoiner;
import java.util.function.Consumer;
import java.util.function.Predicate;

import org.bouncycastle.jce.provider.BouncyCastleProvider;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class Scan {
    private static final Logger logger = LoggerFactory.getLogger(Scan.class);

    /**
     * Hidden from the usage text; it is passed to every FileAnalyzer built below as its class-list
     * option.
     */
    @Parameter(names = "-classlist", description = "Include list of classes a jar", hidden = true)
    public boolean includeClassList = false;

    @Parameter(names = "-jarsign", description = "Include Jar signature verification")
    public boolean includeJarSign;

    /**
     * Several spellings map to the same boolean; JCommander treats each name as an alias, so any
     * one of them sets the flag.
     */
    @Parameter(names = {"-uploadtoRepo", "-UploadToRepo", "-uploadToRepo", "-upload2repo",
		                 "-uploadtorepo"}, hidden = true, required = false)
    public boolean uploadtorepo = false;

    @Parameter(names = {"-uploadtoDB", "-UploadToDB", "-uploadToDB", "-upload2db",
            "-uploadtodb"}, hidden = true, required = false)
    public boolean uploadtodb = false;

    /**
     * Optional; it stays null when not given, and equals, hashCode and toString handle that null.
     */
    @Parameter(names = {"--Stage", "--stage", "-s", "-S"}, description = "Stage Number for the Build", required = false)
    public String stage;

    /**
     * Required, so parsing fails with a ParameterException when it is absent. Note that -v and
     * --version set this release value; they do not print a program version.
     */
    @Parameter(names = {"--release", "--rel", "-r", "-R", "--version",
            "--ver", "-v", "-V"}, description = "Release/version Number for the Product", required = true)
    public String release;

    /**
     * When non-empty, this takes precedence over the folder and dependency options in main.
     */
    @Parameter(names = {"--file", "-f"}, description = "File to scan")
    public String scanfileName = null;

    /**
     * Required like release and product; main's catch block exits with -1 if any of them is
     * missing.
     */
    @Parameter(names = {"-m", "--manifest", "-l", "--scm", "--git", "--label"},
            description = "Manifest/ADE Label/GIT URL/Install location being scanned", required = true)
    public String scm;

    /**
     * Applies only together with a folder; in main it wins over -js and -python.
     */
    @Parameter(names = "-cert", description = "Do scan for Certificate files only")
    public boolean certificateScan;

    /**
     * Applies only to a folder scan and is checked before -python, so giving both runs only the
     * JavaScript scan.
     */
    @Parameter(names = "-js", description = "Do scan for Javascript files only")
    public boolean jsScan;

    /**
     * Applies only to a folder scan; it triggers the two-step setup-file and Python scan in main.
     */
    @Parameter(names = "-python", description = "Do scan for Python files only")
    public boolean pythonScan;

    /**
     * No command-line parameter fills this list; it is set only through setCertificates and is
     * part of equals and hashCode.
     */
    private List<CertificateEntry> certificates;

    /**
     * When set, main exits with -1 unless deltaFile names an existing file. A full folder scan
     * then also writes delta and removed outputs.
     */
    @Parameter(names = {"--deltascan", "-deltascan", "--delta", "-delta", "-ds"},
            description = "Enable Delta scan")
    private transient boolean deltaScan = false;

    /**
     * Path of a previous output file. main loads it with ScanOutput.load for diffing, and scanDir
     * also passes it to FileAnalyzer.
     */
    @Parameter(names = {"--fulljson", "-fulljson"},
            description = "Full Scan output of previous scan to compute Delta", required = false)
    private transient String deltaFile;

    /**
     * JCommander marks this as the help option; main checks it before any scan, so no scan runs
     * when it is set.
     */
    @Parameter(names = {"-h", "--help", "-H"}, help = true, description = "Print this Help Message")
    private transient boolean help;

    /**
     * Required. The value is also compared case-insensitively against WLS in scanDir to decide
     * whether wlServer folders are excluded.
     */
    @Parameter(names = {"-p", "-P", "--product", "--Product"}, description = "Enter Product/Component name", required = true)
    private String productName;

    /**
     * Used only when neither a file nor a folder is given; it is handed to FileAnalyzer, which
     * reads it through AnalyseDepFile rather than through a walk.
     */
    @Parameter(names = "-dep", description = "Dependency pom to scan")
    private String scanDependencyFileName;

    /**
     * Root of the folder walks. Every folder mode reads it again with Paths.get, so it must be
     * non-empty whenever those modes are chosen.
     */
    @Parameter(names = {"--inputdir", "--targetdir", "--targetdirectory", "-d", "--directory", "--folder"}, description = "Folder to scan")
    private String scanfolderName;

    /**
     * Passed as the folder argument to every save call; the default is relative to the working
     * directory.
     */
    @Parameter(names = {"--outputdirectory", "--outdir"}, description = "Output directory to place result JSON files")
    private String outputFolderName = "./oscs/output/";

    /**
     * Defaults to an empty string rather than null. That empty value is passed straight to save,
     * along with a suffix that tells the full, delta and removed outputs apart.
     */
    @Parameter(names = {"-o","--outfile","--output"},
            description = "Output File path (JSON File). Default: [Product]_[Release]_[Timestamp].json")
    public String outputFileName = "";

    /**
     * When set, main tries to raise the root logback logger to ALL.
     */
    @Parameter(names = "--debug", description = "Enable Debug", hidden = true, required = false)
    private boolean debugFlag = false;

    /**
     * Checked in main before anything else is printed.
     */
    @Parameter(names = {"--nologo", "-nologo"}, description = "Hide OSCS Logo", required = false)
    private transient boolean nologo = false;

    /**
     * Has no parameter and is not read by the scan code shown; it appears only in the accessors
     * and in toString.
     */
    private transient List<String> deltaFiles;

    /**
     * Static, so the value JCommander writes is shared by all instances. scanDir splits it on
     * commas and turns each entry into a directory-name pattern. It is not part of equals,
     * hashCode or toString.
     */
    @Parameter(names = {"-e", "--excludedir"}, description = "Folders to exclude from scan")
    private static String excludeDirs;

    /**
     * Copied onto each output through setClientType, except the dependency-file output, where it
     * is not set; it defaults to Client.
     */
    @Parameter(names = {"-clienttype", "-clientType", "-ClientType", "-Clienttype"}, description = "Type of Client doing the scan like " +
            "MavenPlugin or Gradle or Hudson Job", hidden = true, required = false)
    public String clienttype = "Client";

    /**
     * Stays null until scanPythonSetupFile replaces it with the analyzer's setup-file list.
     * scanPython then reads it to build exclusions and adds the scanned files to it.
     */
    List<Python> pythonSetupFileList = null;

    /**
     * Exits with status -1 on bad arguments, an invalid delta setup or an IOException inside a
     * scan, and prints SCAN COMPLETED otherwise, including the help path.
     */
    public static void main(String[] args) {
        // Fixed scratch path that is passed down to the folder scan methods.
        Path scratchFolder = Paths.get("/tmp");
        // Registers the Bouncy Castle JCE provider process-wide before any analyzer runs, so later
        // lookups through java.security can use its algorithms.
        Security.addProvider(new BouncyCastleProvider());
        Scan scan = new Scan();
        JCommander jc = null;
        
        try
        {
            // Parsing happens in the constructor and writes straight into the fields of scan; a
            // missing required option or an unknown flag throws ParameterException here.
            jc = new JCommander(scan, args);
            jc.setProgramName("OSCS CLIENT");
        } catch (ParameterException paramException)
        {
            logger.error("Please provide product name with -P flag and Release number with -r flag");
            logger.error("For help: Please execute with -h or -H flag\n\n");
            logger.error("---------------------------------------------------");
            logger.error(paramException.getMessage());
            logger.error("---------------------------------------------------");
            
            // Exiting here also keeps the code below from using jc, which is still null when
            // parsing failed.
            System.exit(-1);
        }

        // The logo prints before the debug and delta checks, so it appears even when those checks
        // then exit.
        if (!scan.nologo) printLogo();

        // Raising the level means casting the SLF4J root logger to logback's Logger. If another
        // logging binding is active, the cast throws ClassCastException, which is ignored, and the
        // flag changes nothing.
        if (scan.debugFlag) {
            try
            {
                ch.qos.logback.classic.Logger root = (ch.qos.logback.classic.Logger)
                        LoggerFactory.getLogger(ch.qos.logback.classic.Logger.ROOT_LOGGER_NAME);
                root.setLevel(Level.ALL);
            } catch (ClassCastException ignored)
            {

            }
        }

        // The delta file is validated before the help check and before mode dispatch. A bad
        // --fulljson therefore exits even for a single-file or help run when -delta is given.
        if (scan.deltaScan) {
            if (scan.deltaFile == null || scan.deltaFile.isEmpty()) {
                logger.error("Delta Flag Enabled. Please provide fulljson to compute delta");
                System.exit(-1);
            }
            // Only existence is checked here; the file's content is not read until ScanOutput.load
            // in the full folder branch.
            if (!new File(scan.deltaFile).exists()) {
                logger.error("Provided Delta File ( " + scan.deltaFile + " )doesn't exists. Please verify.");
                System.exit(-1);
            }
        }

        // The branches are exclusive and checked in order: help, file, folder, dependency. With
        // none of them set, nothing is scanned but SCAN COMPLETED is still printed.
        if (scan.help) {
            jc.usage();
            System.out.println("------------------------------------------------");
        } else if (scan.scanfileName != null && !scan.scanfileName.isEmpty()) {
            // A single-file scan ignores the delta options and saves with an empty suffix.
            scan.scanFile().save(scan.getOutputFolderName(), scan.getOutputFileName(), "");
        } else if (scan.scanfolderName != null && !scan.scanfolderName.isEmpty()) {
            // A certificate scan wins over the JS and Python flags, and like them it never
            // produces delta outputs.
            if (scan.certificateScan) {
                scan.scanCertificate(scratchFolder).save(scan.getOutputFolderName(), scan.getOutputFileName(), "");
            } else {
                logger.debug("JS flag:" + scan.jsScan);
                logger.debug("Python flag:" + scan.pythonScan);
                
                // The two debug lines above record which of the two mode flags drove the choice.
                if (scan.jsScan) {
                    scan.scanJs(scratchFolder).save(scan.getOutputFolderName(), scan.getOutputFileName(), "");
                } else if (scan.pythonScan) {
                    // Must run first: it sets pythonSetupFileList, which scanPython needs both for
                    // its exclusion pattern and as the list it reports.
                    scan.scanPythonSetupFile(scratchFolder);
                    scan.scanPython(scratchFolder).save(scan.getOutputFolderName(), scan.getOutputFileName(), "");
                } else {
                    // Client type and the delta marker are set in this branch because scanDir
                    // itself does not set them.
                    ScanOutput dirScanOutput = scan.scanDir(scratchFolder);
                    dirScanOutput.setClientType(scan.clienttype);
                    // The full result is marked as not a delta and saved before any diffing, so it
                    // is written even if loading the previous file fails afterwards.
                    dirScanOutput.setDeltascan(false);
                    dirScanOutput.save(scan.getOutputFolderName(), scan.getOutputFileName(), "");

                    // deltaScan was already validated above, so reaching the load means deltaFile
                    // names an existing file.
                    ScanOutput deltaFileInput = null;
                    if (scan.deltaScan) {
                        deltaFileInput = ScanOutput.load(scan.deltaFile);
                    }

                    if (deltaFileInput != null) {
                        // diff is called in both directions, current against previous and previous
                        // against current. The first result is saved with the delta suffix and the
                        // second with the removed suffix.
                        ScanOutput addedFiles = ScanOutput.diff(dirScanOutput, deltaFileInput);
                        ScanOutput removedFiles = ScanOutput.diff(deltaFileInput, dirScanOutput);
                        addedFiles.setDeltascan(true);
                        removedFiles.setDeltascan(true);
                        addedFiles.setClientType(scan.clienttype);
                        removedFiles.setClientType(scan.clienttype);
                        // All three files share the same folder and base file name and differ only
                        // in the suffix argument: empty, delta and removed.
                        addedFiles.save(scan.getOutputFolderName(), scan.getOutputFileName(), "delta");
                        removedFiles.save(scan.getOutputFolderName(), scan.getOutputFileName(), "removed");
                    }
                }
            }
        } else if (scan.scanDependencyFileName != null && !scan.scanDependencyFileName.isEmpty()) {
            // Reached only when no file or folder was given; the path comes from -dep.
            scan.scanDepFile(scan.scanDependencyFileName).save(scan.getOutputFolderName(), scan.getOutputFileName(), "");
        }

        // Printed on every path that reaches here, including help and the no-mode case.
        System.out.println("SCAN COMPLETED");
    }

    /**
     * Writes a fixed ASCII banner to standard output; it does not go through the logger.
     */
    public static void printLogo() {
        System.out.println("------------------------------------------------");
        System.out.println("                 ___  ___  ___ ___  ");
        System.out.println("                / _ \\/ __|/ __/ __| ");
        System.out.println("               | (_) \\__ \\ (__\\__ \\ ");
        System.out.println("                \\___/|___/\\___|___/ ");
        System.out.println("                                    ");
        System.out.println("------------------------------------------------");
        System.out.println("                  OSCS CLIENT                   ");
        System.out.println("------------------------------------------------");
    }

    public String getScanfolderName() {
        return scanfolderName;
    }

    public void setScanfolderName(String scanfolderName) {
        this.scanfolderName = scanfolderName;
    }

    /**
     * Walks every regular file under scanfolderName, skips paths that match the exclusion regex,
     * runs FileAnalyzer.AnalyseFile on each in parallel, and copies the analyzer's seven result
     * lists into a new output. It exits the process on an IOException.
     */
    ScanOutput scanDir(Path scratchFolder) {
        ScanOutput output = new ScanOutput(this);
        Path startingDir = Paths.get(scanfolderName);

        logger.info("SCAN FOLDER NAME : " + scanfolderName);
        StringBuilder excludeDirectory =
                new StringBuilder("(?i).*/inventory/.*||.*/jdk/.*||.*/oui/.*||" +
                        ".*/oracle_common/modules/thirdparty/.*||" +
                        ".*/stage/Actions/.*||" +
                        ".*/stage/Queries/.*||" +
                        ".*/stage/Dialogs/.*");

        if (excludeDirs != null) {
            String[] ex = excludeDirs.split(",");

            // The delimiter closes one entry and opens the next. The prefix starts with || so the
            // first entry joins onto the base pattern, and the suffix closes the last entry.
            StringJoiner sj = new StringJoiner("/.*||.*/", "||.*/", "/.*");
            Arrays.asList(ex).forEach(i -> sj.add(i));

            // For any product other than WLS, wlServer directories are excluded as well; for WLS
            // they are scanned.
            if (!productName.equalsIgnoreCase("WLS")) {
                sj.add("wlServer");
            }
            excludeDirectory.append(sj);
        } else if (!productName.equalsIgnoreCase("WLS")) {
            // Same wlServer exclusion as above, for the case where no -e list was given.
            excludeDirectory.append("||.*/wlServer/.*");
        }

        // The full regex is logged at info level, which helps when checking why a path was
        // skipped.
        logger.info("exclue:" + excludeDirectory.toString());
        try {
            // Only this walk gives the analyzer the previous-scan file; the other modes pass null.
            FileAnalyzer finder = new FileAnalyzer(scanfolderName, includeClassList, includeJarSign, deltaFile);
            Consumer<Path> runner = finder::AnalyseFile;
            Predicate<Path> isFile = x -> Files.isRegularFile(x);
            // matches() must match the whole path string, which is why every alternative starts
            // and ends with .*. The patterns use forward slashes as separators.
            Predicate<Path> exclude = x -> (!x.toString().matches(excludeDirectory.toString()));
            // Integer.MAX_VALUE means no depth limit. Because of parallel(), AnalyseFile runs on
            // several threads against the single shared finder, so its collecting methods have to
            // allow concurrent calls.
            Files.walk(startingDir, Integer.MAX_VALUE)
		         .filter(isFile)
                 .filter(exclude)
		         .parallel()
		         .forEach(runner);

            // The lists are read only after forEach returns, which is when the parallel stream has
            // finished with every path.
            output.setJars(finder.getJarList());
            output.setCertificates(finder.getCertificates());
            output.setKeys(finder.getKeys());
            output.setNativefiles(finder.getNatives());
            output.setDependencies(finder.getDependencies());
            output.setJavascripts(finder.getJavascripts());
            output.setPythonfiles(finder.getPythonfiles());
        } catch (IOException e) {
            // Any IOException from starting the walk ends the process with -1, so this method
            // never returns a partial output.
            e.printStackTrace();
            System.exit(-1);
        }

        return output;
    }

    /**
     * Analyzes exactly one path with AnalyseFile, with no walk and no exclusion pattern, and
     * copies the seven result lists plus the client type into the output.
     */
    public ScanOutput scanFile() {
        logger.info("SCAN FILE NAME : " + scanfileName);
        ScanOutput fileScanOutput = new ScanOutput(this);
        Path startingfile = Paths.get(scanfileName);
        // The same path is given both as the analyzer's base name and, below, as the file to
        // analyze; delta input is null.
        FileAnalyzer finder = new FileAnalyzer(scanfileName, includeClassList, includeJarSign, null);
        finder.AnalyseFile(startingfile);
        fileScanOutput.setJars(finder.getJarList());
        fileScanOutput.setCertificates(finder.getCertificates());
        fileScanOutput.setKeys(finder.getKeys());
        fileScanOutput.setNativefiles(finder.getNatives());
        fileScanOutput.setDependencies(finder.getDependencies());
        fileScanOutput.setJavascripts(finder.getJavascripts());
        fileScanOutput.setPythonfiles(finder.getPythonfiles());
        fileScanOutput.setClientType(clienttype);

        return fileScanOutput;
    }

    /**
     * Hands the dependency file name to FileAnalyzer and calls AnalyseDepFile without any path
     * argument, so the analyzer reads the file named in its constructor.
     */
    private ScanOutput scanDepFile(String scanDepFileName) {
        ScanOutput depScanOutput = new ScanOutput(this);
        logger.info("SCAN FILE NAME : " + scanDepFileName);

        FileAnalyzer finder = new FileAnalyzer(scanDepFileName, includeClassList, includeJarSign, null);
        finder.AnalyseDepFile();
        depScanOutput.setJars(finder.getJarList());
        depScanOutput.setCertificates(finder.getCertificates());
        depScanOutput.setKeys(finder.getKeys());
        depScanOutput.setNativefiles(finder.getNatives());
        depScanOutput.setDependencies(finder.getDependencies());
        depScanOutput.setJavascripts(finder.getJavascripts());
        depScanOutput.setPythonfiles(finder.getPythonfiles());
        return depScanOutput;
    }

    /**
     * Walks the whole folder with AnalyseCertFile and no exclusion pattern, so inventory, jdk and
     * wlServer directories are included here.
     */
    private ScanOutput scanCertificate(Path scratchFolder) {
        ScanOutput certScanOutput = new ScanOutput(this);
        Path startingDir = Paths.get(scanfolderName);
        try {
            FileAnalyzer finder = new FileAnalyzer(scanfolderName, includeClassList, includeJarSign, null);
            // The walk and the parallel shared-analyzer rules are the same as in scanDir; only the
            // per-file method differs.
            Consumer<Path> runner = finder::AnalyseCertFile;
            Predicate<Path> isFile = x -> Files.isRegularFile(x);
            Files.walk(startingDir, Integer.MAX_VALUE).filter(isFile).parallel()
                    .forEach(runner);

            certScanOutput.setJars(finder.getJarList());
            certScanOutput.setCertificates(finder.getCertificates());
            certScanOutput.setKeys(finder.getKeys());
            certScanOutput.setNativefiles(finder.getNatives());
            certScanOutput.setDependencies(finder.getDependencies());
            certScanOutput.setJavascripts(finder.getJavascripts());
            certScanOutput.setPythonfiles(finder.getPythonfiles());
            certScanOutput.setClientType(clienttype);

        } catch (IOException e) {
            e.printStackTrace();
            System.exit(-1);
        }

        return certScanOutput;
    }

    /**
     * Same walk as scanCertificate but with AnalyseJs per file. All seven lists are still copied,
     * so the output shape matches the other modes.
     */
    private ScanOutput scanJs(Path scratchFolder) {
        ScanOutput jsScanOutput = new ScanOutput(this);
        Path startingDir = Paths.get(scanfolderName);
        try {
            FileAnalyzer finder = new FileAnalyzer(scanfolderName, includeClassList, includeJarSign, null);
            Consumer<Path> runner = finder::AnalyseJs;
            Predicate<Path> isFile = x -> Files.isRegularFile(x);
            Files.walk(startingDir, Integer.MAX_VALUE).filter(isFile).parallel()
                    .forEach(runner);

            jsScanOutput.setJars(finder.getJarList());
            jsScanOutput.setCertificates(finder.getCertificates());
            jsScanOutput.setKeys(finder.getKeys());
            jsScanOutput.setNativefiles(finder.getNatives());
            jsScanOutput.setDependencies(finder.getDependencies());
            jsScanOutput.setJavascripts(finder.getJavascripts());
            jsScanOutput.setPythonfiles(finder.getPythonfiles());
            jsScanOutput.setClientType(clienttype);

        } catch (IOException e) {
            e.printStackTrace();
            System.exit(-1);
        }

        return jsScanOutput;
    }

    /**
     * Builds a regex that skips any directory whose name matches the last folder name of a setup
     * file found earlier, walks the folder with AnalysePython, and reports the setup entries
     * followed by the scanned Python files as the output's Python list.
     */
    private ScanOutput scanPython(Path scratchFolder) {
        ScanOutput pythonScanOutput = new ScanOutput(this);
        Path startingDir = Paths.get(scanfolderName);
        // If no setup files were found, the pattern stays just (?i). That matches only an empty
        // path, so nothing is excluded.
        StringBuilder excludeDirectory =
                new StringBuilder("(?i)");

        // Only the last element of each setup folder's path is used, so a directory with that name
        // anywhere in the tree is skipped, not only the setup folder itself.
        if (pythonSetupFileList != null && pythonSetupFileList.size() > 0) {
            //Loop and get setupfile folder name to skip during pyfiles scan
            String[] lastFolderNameArray = new String[pythonSetupFileList.size()];
            int j = 0;
            for (Python python : pythonSetupFileList) {
                logger.info("Skipping folder name : " + python.getFolder());
                lastFolderNameArray[j] = new File(python.getFolder()).getName();
                logger.info("lastFolderName:" + lastFolderNameArray[j]);
                j++;
            }

            // use of custom joiner to simplify the additional of elements handles messy commas and brackets
            StringJoiner sj = new StringJoiner("/.*||.*/", ".*/", "/.*");
            Arrays.asList(lastFolderNameArray).forEach(i -> sj.add(i));

            //seperate joiner for windows file separator
            excludeDirectory.append(sj);
            // The Windows joiner emits regex \\ for a literal backslash. Its prefix starts with ||
            // so it continues the slash pattern, and the same example adds
            // ||.*\\pkgA\\.*||.*\\pkgB\\.*.
            StringJoiner sjWindows = new StringJoiner("\\\\.*||.*\\\\", "||.*\\\\", "\\\\.*");
            Arrays.asList(lastFolderNameArray).forEach(i -> sjWindows.add(i));

            excludeDirectory.append(sjWindows);
            logger.debug("exclude : " + excludeDirectory.toString());
        }

        try {
            FileAnalyzer finder = new FileAnalyzer(scanfolderName, includeClassList, includeJarSign, null);
            Consumer<Path> runner = finder::AnalysePython;
            Predicate<Path> isFile = x -> Files.isRegularFile(x);
            // The predicate reads excludeDirectory only after the StringBuilder is complete.
            // Building the regex string on every path is the per-path cost here.
            Predicate<Path> exclude = x -> (!x.toString().matches(excludeDirectory.toString()));
            // Analysis again runs in parallel on one shared finder, as in scanDir.
            Files.walk(startingDir, Integer.MAX_VALUE)
                    .filter(isFile).filter(exclude).parallel()
                    .forEach(runner);

            //Merge the scanned python files into the setup file list, which is reported as the python files
            pythonSetupFileList.addAll(finder.getPythonfiles());
            // The setup list now holds the setup entries first and the scanned Python files after
            // them, and that combined list is what setPythonfiles receives below.
            pythonScanOutput.setJars(finder.getJarList());
            pythonScanOutput.setCertificates(finder.getCertificates());
            pythonScanOutput.setKeys(finder.getKeys());
            pythonScanOutput.setNativefiles(finder.getNatives());
            pythonScanOutput.setDependencies(finder.getDependencies());
            pythonScanOutput.setJavascripts(finder.getJavascripts());
            // The analyzer's own Python list is not set directly; the merged list replaces it.
            pythonScanOutput.setPythonfiles(pythonSetupFileList);

            pythonScanOutput.setClientType(clienttype);

        } catch (IOException e) {
            e.printStackTrace();
            System.exit(-1);
        }

        return pythonScanOutput;
    }

    /**
     * Walks the whole folder with AnalysePythonSetupFile and stores the analyzer's setup-file list
     * in pythonSetupFileList for scanPython. The returned ScanOutput is empty and main discards
     * it.
     */
    private ScanOutput scanPythonSetupFile(Path scratchFolder) {
        ScanOutput setupScanOutput = new ScanOutput(this);
        Path startingDir = Paths.get(scanfolderName);
        try {
            FileAnalyzer finder = new FileAnalyzer(scanfolderName, includeClassList, includeJarSign, null);
            Consumer<Path> runner = finder::AnalysePythonSetupFile;
            Predicate<Path> isFile = x -> Files.isRegularFile(x);
            Files.walk(startingDir, Integer.MAX_VALUE).filter(isFile).parallel()
                    .forEach(runner);

            // The field is replaced, not appended to, so calling this again discards results from
            // an earlier run.
            pythonSetupFileList = finder.getPythonSetupFileList();
            logger.info("pythonSetupFileList size :" + pythonSetupFileList.size());
        } catch (IOException e) {
            e.printStackTrace();
            System.exit(-1);
        }

        return setupScanOutput;
    }

    /**
     * The plain accessors below expose the parsed options; JCommander writes the fields directly
     * and does not use them.
     */
    public boolean isIncludeClassList() {
      return this.includeClassList;
    }

    public boolean isIncludeJarSign() {
      return this.includeJarSign;
    }

    public boolean isUploadtorepo() {
      return this.uploadtorepo;
    }

    public boolean isUploadtodb() {
      return this.uploadtodb;
    }

    public String getStage() {
      return this.stage;
    }

    public String getRelease() {
      return this.release;
    }

    public String getScanfileName() {
      return this.scanfileName;
    }

    public String getScm() {
      return this.scm;
    }

    public boolean isCertificateScan() {
      return this.certificateScan;
    }

    public boolean isJsScan() {
      return this.jsScan;
    }

    public boolean isPythonScan() {
      return this.pythonScan;
    }

    public List<CertificateEntry> getCertificates() {
      return this.certificates;
    }

    public boolean isDeltaScan() {
      return this.deltaScan;
    }

    public String getDeltaFile() {
      return this.deltaFile;
    }

    public boolean isHelp() {
      return this.help;
    }

    public String getProductName() {
      return this.productName;
    }

    public String getScanDependencyFileName() {
      return this.scanDependencyFileName;
    }

    public String getOutputFolderName() {
      return this.outputFolderName;
    }

    public String getOutputFileName() {
      return this.outputFileName;
    }

    public boolean isDebugFlag() {
      return this.debugFlag;
    }

    public boolean isNologo() {
      return this.nologo;
    }

    public List<String> getDeltaFiles() {
      return this.deltaFiles;
    }

    public String getClienttype() {
      return this.clienttype;
    }

    public List<Python> getPythonSetupFileList() {
      return this.pythonSetupFileList;
    }

    /**
     * The setters allow an instance to be configured without command-line parsing, for example
     * before calling scanFile.
     */
    public void setIncludeClassList(boolean includeClassList) {
      this.includeClassList = includeClassList;
    }

    public void setIncludeJarSign(boolean includeJarSign) {
      this.includeJarSign = includeJarSign;
    }

    public void setUploadtorepo(boolean uploadtorepo) {
      this.uploadtorepo = uploadtorepo;
    }

    public void setUploadtodb(boolean uploadtodb) {
      this.uploadtodb = uploadtodb;
    }

    public void setStage(String stage) {
      this.stage = stage;
    }

    public void setRelease(String release) {
      this.release = release;
    }

    public void setScanfileName(String scanfileName) {
      this.scanfileName = scanfileName;
    }

    public void setScm(String scm) {
      this.scm = scm;
    }

    public void setCertificateScan(boolean certificateScan) {
      this.certificateScan = certificateScan;
    }

    public void setJsScan(boolean jsScan) {
      this.jsScan = jsScan;
    }

    public void setPythonScan(boolean pythonScan) {
      this.pythonScan = pythonScan;
    }

    public void setCertificates(List<CertificateEntry> certificates) {
      this.certificates = certificates;
    }

    public void setDeltaScan(boolean deltaScan) {
      this.deltaScan = deltaScan;
    }

    public void setDeltaFile(String deltaFile) {
      this.deltaFile = deltaFile;
    }

    public void setHelp(boolean help) {
      this.help = help;
    }

    public void setProductName(String productName) {
      this.productName = productName;
    }

    public void setScanDependencyFileName(String scanDependencyFileName) {
      this.scanDependencyFileName = scanDependencyFileName;
    }

    public void setOutputFolderName(String outputFolderName) {
      this.outputFolderName = outputFolderName;
    }

    public void setOutputFileName(String outputFileName) {
      this.outputFileName = outputFileName;
    }

    public void setDebugFlag(boolean debugFlag) {
      this.debugFlag = debugFlag;
    }

    public void setNologo(boolean nologo) {
      this.nologo = nologo;
    }

    public void setDeltaFiles(List<String> deltaFiles) {
      this.deltaFiles = deltaFiles;
    }

    public void setClienttype(String clienttype) {
      this.clienttype = clienttype;
    }

    public void setPythonSetupFileList(List<Python> pythonSetupFileList) {
      this.pythonSetupFileList = pythonSetupFileList;
    }

    /**
     * Compares the option fields and the certificate and Python lists, but leaves out deltaScan,
     * deltaFile, help, nologo, deltaFiles and the static excludeDirs. Two runs that differ only in
     * those options compare equal.
     */
    @Override
    public boolean equals(final Object o) {
      if (o == this) return true;
      if (!(o instanceof Scan)) return false;
      final Scan other = (Scan) o;
      // The canEqual check keeps equality symmetric when a subclass overrides canEqual to refuse
      // plain Scan instances.
      if (!other.canEqual(this)) return false;
      if (this.isIncludeClassList() != other.isIncludeClassList()) return false;
      if (this.isIncludeJarSign() != other.isIncludeJarSign()) return false;
      if (this.isUploadtorepo() != other.isUploadtorepo()) return false;
      if (this.isUploadtodb() != other.isUploadtodb()) return false;
      final Object this$stage = this.getStage();
      final Object other$stage = other.getStage();
      if (this$stage == null ? other$stage != null : !this$stage.equals(other$stage)) return false;
      final Object this$release = this.getRelease();
      final Object other$release = other.getRelease();
      if (this$release == null ? other$release != null : !this$release.equals(other$release)) return false;
      final Object this$scanfileName = this.getScanfileName();
      final Object other$scanfileName = other.getScanfileName();
      if (this$scanfileName == null ? other$scanfileName != null : !this$scanfileName.equals(other$scanfileName))
        return false;
      final Object this$scm = this.getScm();
      final Object other$scm = other.getScm();
      if (this$scm == null ? other$scm != null : !this$scm.equals(other$scm)) return false;
      if (this.isCertificateScan() != other.isCertificateScan()) return false;
      if (this.isJsScan() != other.isJsScan()) return false;
      if (this.isPythonScan() != other.isPythonScan()) return false;
      final Object this$certificates = this.getCertificates();
      final Object other$certificates = other.getCertificates();
      if (this$certificates == null ? other$certificates != null : !this$certificates.equals(other$certificates))
        return false;
      final Object this$productName = this.getProductName();
      final Object other$productName = other.getProductName();
      if (this$productName == null ? other$productName != null : !this$productName.equals(other$productName))
        return false;
      final Object this$scanDependencyFileName = this.getScanDependencyFileName();
      final Object other$scanDependencyFileName = other.getScanDependencyFileName();
      if (this$scanDependencyFileName == null ?
              other$scanDependencyFileName != null :
              !this$scanDependencyFileName.equals(other$scanDependencyFileName)) return false;
      final Object this$scanfolderName = this.getScanfolderName();
      final Object other$scanfolderName = other.getScanfolderName();
      if (this$scanfolderName == null ?
              other$scanfolderName != null :
              !this$scanfolderName.equals(other$scanfolderName)) return false;
      final Object this$outputFolderName = this.getOutputFolderName();
      final Object other$outputFolderName = other.getOutputFolderName();
      if (this$outputFolderName == null ?
              other$outputFolderName != null :
              !this$outputFolderName.equals(other$outputFolderName)) return false;
      final Object this$outputFileName = this.getOutputFileName();
      final Object other$outputFileName = other.getOutputFileName();
      if (this$outputFileName == null ?
              other$outputFileName != null :
              !this$outputFileName.equals(other$outputFileName)) return false;
      if (this.isDebugFlag() != other.isDebugFlag()) return false;
      final Object this$clienttype = this.getClienttype();
      final Object other$clienttype = other.getClienttype();
      if (this$clienttype == null ? other$clienttype != null : !this$clienttype.equals(other$clienttype)) return false;
      final Object this$pythonSetupFileList = this.getPythonSetupFileList();
      final Object other$pythonSetupFileList = other.getPythonSetupFileList();
      if (this$pythonSetupFileList == null ?
              other$pythonSetupFileList != null :
              !this$pythonSetupFileList.equals(other$pythonSetupFileList)) return false;
      return true;
    }

    /**
     * Subclasses that add fields to equals should override this so that a plain Scan never
     * compares equal to them.
     */
    protected boolean canEqual(final Object other) {
      return other instanceof Scan;
    }

    /**
     * Uses the same fields as equals, so equal instances get equal hashes. Each step multiplies by
     * 59 and adds 79 for true, 97 for false and 43 for null.
     */
    @Override
    public int hashCode() {
      final int PRIME = 59;
      int result = 1;
      // Example: with includeClassList false, the first step gives 1 * 59 + 97 = 156, and each
      // later field multiplies the running result by 59 before adding its part.
      result = result * PRIME + (this.isIncludeClassList() ? 79 : 97);
      result = result * PRIME + (this.isIncludeJarSign() ? 79 : 97);
      result = result * PRIME + (this.isUploadtorepo() ? 79 : 97);
      result = result * PRIME + (this.isUploadtodb() ? 79 : 97);
      final Object $stage = this.getStage();
      result = result * PRIME + ($stage == null ? 43 : $stage.hashCode());
      final Object $release = this.getRelease();
      result = result * PRIME + ($release == null ? 43 : $release.hashCode());
      final Object $scanfileName = this.getScanfileName();
      result = result * PRIME + ($scanfileName == null ? 43 : $scanfileName.hashCode());
      final Object $scm = this.getScm();
      result = result * PRIME + ($scm == null ? 43 : $scm.hashCode());
      result = result * PRIME + (this.isCertificateScan() ? 79 : 97);
      result = result * PRIME + (this.isJsScan() ? 79 : 97);
      result = result * PRIME + (this.isPythonScan() ? 79 : 97);
      final Object $certificates = this.getCertificates();
      result = result * PRIME + ($certificates == null ? 43 : $certificates.hashCode());
      final Object $productName = this.getProductName();
      result = result * PRIME + ($productName == null ? 43 : $productName.hashCode());
      final Object $scanDependencyFileName = this.getScanDependencyFileName();
      result = result * PRIME + ($scanDependencyFileName == null ? 43 : $scanDependencyFileName.hashCode());
      final Object $scanfolderName = this.getScanfolderName();
      result = result * PRIME + ($scanfolderName == null ? 43 : $scanfolderName.hashCode());
      final Object $outputFolderName = this.getOutputFolderName();
      result = result * PRIME + ($outputFolderName == null ? 43 : $outputFolderName.hashCode());
      final Object $outputFileName = this.getOutputFileName();
      result = result * PRIME + ($outputFileName == null ? 43 : $outputFileName.hashCode());
      result = result * PRIME + (this.isDebugFlag() ? 79 : 97);
      final Object $clienttype = this.getClienttype();
      result = result * PRIME + ($clienttype == null ? 43 : $clienttype.hashCode());
      final Object $pythonSetupFileList = this.getPythonSetupFileList();
      result = result * PRIME + ($pythonSetupFileList == null ? 43 : $pythonSetupFileList.hashCode());
      return result;
    }

    /**
     * Unlike equals, this includes the transient delta, help, nologo and deltaFiles fields, but it
     * does not include excludeDirs.
     */
    @Override
    public String toString() {
      return "Scan(includeClassList=" + this.isIncludeClassList() + ", includeJarSign=" + this.isIncludeJarSign() + ", uploadtorepo=" + this.isUploadtorepo() + ", uploadtodb=" + this.isUploadtodb() + ", stage=" + this.getStage() + ", release=" + this.getRelease() + ", scanfileName=" + this.getScanfileName() + ", scm=" + this.getScm() + ", certificateScan=" + this.isCertificateScan() + ", jsScan=" + this.isJsScan() + ", pythonScan=" + this.isPythonScan() + ", certificates=" + this.getCertificates() + ", deltaScan=" + this.isDeltaScan() + ", deltaFile=" + this.getDeltaFile() + ", help=" + this.isHelp() + ", productName=" + this.getProductName() + ", scanDependencyFileName=" + this.getScanDependencyFileName() + ", scanfolderName=" + this.getScanfolderName() + ", outputFolderName=" + this.getOutputFolderName() + ", outputFileName=" + this.getOutputFileName() + ", debugFlag=" + this.isDebugFlag() + ", nologo=" + this.isNologo() + ", deltaFiles=" + this.getDeltaFiles() + ", clienttype=" + this.getClienttype() + ", pythonSetupFileList=" + this.getPythonSetupFileList() + ")";
    }
}
