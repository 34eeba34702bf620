package dtv.util.xmlexport;
// Stand-in for the POS host's dtv.util.xmlexport.SerializedXmlQueue: a store-and-forward queue of files on disk.

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.io.UncheckedIOException;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.List;
import java.util.NoSuchElementException;

/**
 * A queue named after an auth method code, kept in the directory {@code <dir>/<name>}. Each stored element is one
 * file {@code <id>.<extension>} holding, in Java serialization, the element's flags and the stored object. The
 * iterator reads back, oldest first, the files with the queue's extension (a leading "." is ignored in extensions),
 * so two queues with the same name and directory but different extensions do not see each other's elements.
 */
public class SerializedXmlQueue {

    private static final String ERROR_SUFFIX = ".err";
    private static final Object LOCK = new Object();

    private final String name_;
    private final File dir_;
    private final String extension_;

    /**
     * @param argName the queue's name (the auth method code)
     * @param argDir the parent directory; the queue uses its sub-directory named after the queue
     * @param argExtension the extension of this queue's files
     */
    public SerializedXmlQueue(String argName, File argDir, String argExtension) {
        name_ = argName;
        dir_ = new File(argDir, safeName(argName));
        extension_ = normalize(argExtension);
    }

    /** Stores the element as a file with the queue's extension. */
    public void store(XmlSerializableByteArray argElement) throws IOException {
        store(argElement, extension_);
    }

    /** Stores the element as a file with the given extension; an existing file of that id is never overwritten. */
    public void store(XmlSerializableByteArray argElement, String argExtension) throws IOException {
        Files.createDirectories(dir_.toPath());
        String base = safeName(argElement.getId());
        String ext = "." + normalize(argExtension);
        synchronized (LOCK) {
            File file = new File(dir_, base + ext);
            for (int i = 2; file.exists(); i++) {
                file = new File(dir_, base + "-" + i + ext);
            }
            write(file, new Record(argElement));
        }
    }

    /** @return an iterator over the elements stored now with this queue's extension, oldest first */
    public ISafIterator iterator() {
        File[] files = dir_.listFiles((d, n) -> n.endsWith("." + extension_));
        List<File> list = new ArrayList<>(files == null ? List.of() : Arrays.asList(files));
        list.sort(Comparator.comparingLong(File::lastModified).thenComparing(File::getName));
        return new Iter(list);
    }

    @Override
    public String toString() {
        return "SerializedXmlQueue[" + name_ + ", " + dir_ + ", ." + extension_ + "]";
    }

    private static String normalize(String argExtension) {
        return argExtension.startsWith(".") ? argExtension.substring(1) : argExtension;
    }

    private static String safeName(String argName) {
        return argName.replaceAll("[^A-Za-z0-9._-]", "_");
    }

    private static void write(File argFile, Record argRecord) throws IOException {
        File tmp = new File(argFile.getPath() + ".writing");
        try (ObjectOutputStream out = new ObjectOutputStream(new FileOutputStream(tmp))) {
            out.writeObject(argRecord);
        }
        Files.move(tmp.toPath(), argFile.toPath(), StandardCopyOption.REPLACE_EXISTING, StandardCopyOption.ATOMIC_MOVE);
    }

    private static Record read(File argFile) throws IOException {
        try (ObjectInputStream in = new ObjectInputStream(new FileInputStream(argFile))) {
            return (Record) in.readObject();
        }
        catch (ClassNotFoundException ex) {
            throw new IOException("unreadable queue file " + argFile, ex);
        }
    }

    /** What one file holds. */
    private static final class Record implements Serializable {
        private static final long serialVersionUID = 1L;
        private final Object request_;
        private boolean readyToProcess_ = true;
        private boolean unrecoverableError_;

        Record(Object argRequest) {
            request_ = argRequest;
        }
    }

    /** One stored element, read back from its file. */
    public class Element {
        private final File file_;
        private final Record record_;
        private boolean retryAuthorization_;

        Element(File argFile, Record argRecord) {
            file_ = argFile;
            record_ = argRecord;
        }

        /** @return the stored object (an XmlSerializableByteArray) */
        public Object getRequest() {
            return record_.request_;
        }

        /** @return the queue's name, the auth method code */
        public String getAuthMethodCode() {
            return name_;
        }

        /** @return whether processing asked to keep the element for another try (not stored) */
        public boolean isRetryAuthorization() {
            return retryAuthorization_;
        }

        public void setRetryAuthorization(boolean argRetry) {
            retryAuthorization_ = argRetry;
        }

        public boolean isUnrecoverableError() {
            return record_.unrecoverableError_;
        }

        /** Marks the element as failed for good; stored in its file. */
        public void setUnrecoverableError(boolean argError) {
            record_.unrecoverableError_ = argError;
            rewrite();
        }

        /** @return whether the element may be processed (true when stored) */
        public boolean isFileReadyToProcess() {
            return record_.readyToProcess_;
        }

        /** Sets whether the element may be processed; stored in its file. */
        public void setFileReadyToProcess(boolean argReady) {
            record_.readyToProcess_ = argReady;
            rewrite();
        }

        private void rewrite() {
            if (file_.exists()) {
                try {
                    write(file_, record_);
                }
                catch (IOException ex) {
                    throw new UncheckedIOException(ex);
                }
            }
        }

        @Override
        public String toString() {
            return "Element[" + file_ + "]";
        }
    }

    private final class Iter implements ISafIterator {
        private final List<File> files_;
        private int next_;
        private Element current_;

        Iter(List<File> argFiles) {
            files_ = argFiles;
        }

        @Override
        public boolean hasNext() {
            while (next_ < files_.size() && !files_.get(next_).exists()) {
                next_++;
            }
            return next_ < files_.size();
        }

        @Override
        public Element next() {
            if (!hasNext()) {
                throw new NoSuchElementException();
            }
            File f = files_.get(next_++);
            try {
                current_ = new Element(f, read(f));
            }
            catch (IOException ex) {
                throw new UncheckedIOException(ex);
            }
            return current_;
        }

        @Override
        public Element getCurrentElement() {
            return current_;
        }

        @Override
        public void remove() {
            if (current_ == null) {
                throw new IllegalStateException("next() not called");
            }
            File f = current_.file_;
            try {
                if (current_.isUnrecoverableError()) {
                    Files.move(f.toPath(), new File(f.getPath() + ERROR_SUFFIX).toPath(),
                        StandardCopyOption.REPLACE_EXISTING);
                }
                else {
                    Files.deleteIfExists(f.toPath());
                }
            }
            catch (IOException ex) {
                throw new UncheckedIOException(ex);
            }
            current_ = null;
        }
    }
}
