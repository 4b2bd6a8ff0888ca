package com.amazon.fileutils;

import android.content.Context;
import android.util.Log;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;
import java.util.zip.ZipOutputStream;

/**
 * Utility class for common file operations.
 */

public class FileUtils {
    private static final String TAG = "FileUtils";

    /**
     * Reads an Asset file as a UTF-8 String.
     *
     * @param context   a context to use
     * @param filename  the name of the asset to read
     * @return          contents of the Asset file or null
     */
    public static String readAsset(final Context context, final String filename) {
        String errorMessage = "Failed to read configuration template file!";
        // Returns null only when the asset cannot be opened. A read failure inside readStream
        // yields an empty string instead.
        try (final InputStream inputStream = context.getAssets().open(filename)) {
            return readStream(inputStream);
        } catch (final FileNotFoundException e) {
            // A missing asset replaces the generic message; any other IOException keeps it.
            errorMessage = "Failed to open Wnn Assets file";
        } catch (final IOException e) {
        }

        Log.e(TAG, errorMessage);
        return null;
    }

    /**
     * Reads an input stream as a UTF-8 String.
     *
     * @param inputStream the input stream to read into a string
     * @return    the contents of the file
     */
    public static String readStream(final InputStream inputStream) {
        // Read failures are logged and reported as an empty string, not as null or an exception.
        try (final ByteArrayOutputStream text = new ByteArrayOutputStream()) {
            copy(inputStream, text);
            return text.toString("UTF-8");
        } catch (IOException e) {
            Log.w(TAG, "Failed to read stream", e);
            return "";
        }
    }

    /**
     * Copies an asset file to a specified path on the filesystem.
     *
     * @param context           the context to use
     * @param assetName         the name of the asset to copy
     * @param outputFilePath    the full path on the filesystem to copy the file to
     */
    public static void copyAsset(final Context context,
                                 final String assetName,
                                 final String outputFilePath) {

        // Both streams are closed even when copying fails. Errors are only logged and not
        // rethrown, so a partly written output file may remain.
        try (
                final InputStream inputStream = context.getAssets().open(assetName);
                final OutputStream outputStream = new java.io.FileOutputStream(outputFilePath)) {
            copy(inputStream, outputStream);
        } catch (IOException e) {
            Log.e(TAG, "Failed to copy asset files!", e);
        }
    }

    private static void addToZip(final File source,
                                 final String basePath,
                                 final ZipOutputStream  zipOut) throws IOException {
        if(source.isDirectory()) {
            final ZipEntry entry;
            // A trailing slash is what marks a ZipEntry as a directory, so one is added when
            // missing. This also records empty directories in the archive.
            if(basePath.endsWith("/")) {
                entry = new ZipEntry(basePath);
            } else {
                entry = new ZipEntry(basePath + "/");
            }

            try {
                zipOut.putNextEntry(entry);
                zipOut.closeEntry();
            } catch (IOException exception) {
                throw exception;
            }

            // Children are added recursively under this directory's entry name.
            for(final File entryFile : source.listFiles()) {
                addToZip(entryFile, basePath + File.separator + entryFile.getName(), zipOut);
            }
            return;
        }

        try(final FileInputStream fileIn = new FileInputStream(source)) {
            final ZipEntry entry = new ZipEntry(basePath);
            // A repeated entry name makes putNextEntry throw ZipException, and zip then returns
            // false.
            zipOut.putNextEntry(entry);
            copy(fileIn, zipOut);
        } catch (IOException exception) {
            throw exception;
        }
    }

    /**
     * Copies the contents of an input stream to an output stream.
     *
     * @param inputStream   the input stream to read bytes from
     * @param outputStream  the output stream to write bytes to
     * @throws IOException  throws if the streams fail
     */
    public static void copy(final InputStream inputStream, final OutputStream outputStream) throws IOException {
        // Copies in 4096-byte chunks until read returns -1. Neither stream is closed or flushed
        // here; the caller owns both.
        final byte[] buffer = new byte[4096];

        int size;
        while ((size = inputStream.read(buffer)) != -1) {
            outputStream.write(buffer, 0, size);
        }
    }

    /**
     * Unzips a file.
     *
     * @param inputFilePath  the location of the input zip file
     * @param outputFilePath the output file path to extract files into
     * @return               true if the zip operation completed successfully, else false.
     */
    public static boolean unzip(final String inputFilePath, final String outputFilePath) {
        try (final ZipInputStream inputStream =
                new ZipInputStream(new FileInputStream(inputFilePath))) {

            ZipEntry entry;
            while ((entry = inputStream.getNextEntry()) != null) {
                final String entryFileName = entry.getName();
                // An entry that resolves outside the output directory throws here, outside the
                // per-entry try. The whole unzip then stops and returns false, and earlier entries
                // stay on disk.
                final File entryFile = resolveEntry(outputFilePath, entryFileName);
                if (entry.isDirectory()) {
                    // Directory entries only create the directory; the result of mkdirs is not
                    // checked.
                    entryFile.mkdirs();
                    continue;
                }

                entryFile.getParentFile().mkdirs();
                try (final FileOutputStream fileOutputStream =
                         new FileOutputStream(entryFile)) {
                    // Reading from the ZipInputStream stops at the end of the current entry, not
                    // the end of the archive.
                    copy(inputStream, fileOutputStream);
                } catch (IOException e) {
                    // A failed entry stops the unzip, which returns false as for an entry outside
                    // the output directory.
                    Log.e(TAG, "Failed to extract file!", e);
                    return false;
                } finally {
                    // Closing the entry in finally keeps the stream positioned for the next
                    // getNextEntry.
                    inputStream.closeEntry();
                }
            }
        } catch (IOException e) {
            Log.e(TAG, "Failed to unzip!", e);
            return false;
        }
        return true;
    }

    private static File resolveEntry(final String outputFilePath,
                                     final String entryName) throws IOException {
        final File target = new File(outputFilePath, entryName);
        // An empty output path is treated as the filesystem root.
        final String basePath = new File(outputFilePath.isEmpty()
                ? File.separator : outputFilePath).getCanonicalPath();
        // The prefix ends with a separator, so a sibling such as /data/outside is not accepted for
        // base /data/out.
        final String prefix = basePath.endsWith(File.separator)
                ? basePath : basePath + File.separator;
        // Canonical paths resolve ".." segments before comparing. For example, entry ../x under
        // /data/out becomes /data/x and is rejected. The base directory itself is accepted.
        final String targetPath = target.getCanonicalPath();
        if (!targetPath.equals(basePath) && !targetPath.startsWith(prefix)) {
            throw new IOException("Zip entry is outside of the target directory: " + entryName);
        }
        return target;
    }

    /**
     * Zips an array of files.
     *
     * @param filesToZip    an array containing the files to zip
     * @param zipFilePath   the path to output the zip file
     * @return              true if the zip operation completed successfully, else false.
     */
    public static boolean zip(final File[] filesToZip, final String zipFilePath) {
        try(final ZipOutputStream zipOut = new ZipOutputStream(new FileOutputStream(zipFilePath))) {
            for(final File srcFile : filesToZip) {
                // Each top-level item is stored under its bare name, so the parent directories of
                // the inputs are not recorded.
                addToZip(srcFile, srcFile.getName(), zipOut);
            }
        } catch(final IOException exception) {
            Log.e(TAG, "Failed to zip!", exception);
            return false;
        }
        return true;
    }
}
