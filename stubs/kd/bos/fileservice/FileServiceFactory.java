/* Stand-in for the host platform (not its code): a plain working replacement so the plug-ins run here. */
package kd.bos.fileservice;

public class FileServiceFactory {
    public static FileService getAttachmentFileService() { return new FileService(); }
}
