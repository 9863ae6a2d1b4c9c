/*
 * Shows a file chooser while the object is being constructed and keeps the chosen path for getPath
 * to read afterwards. If the chosen file lacks the requested extension, the extension is appended
 * to the path.
 */
package miralio;

import java.io.File;

import javax.swing.JFileChooser;

public final class FilePicker {

  private String path = null;

  public FilePicker(String defaultPath, String extension, String title, String buttonText, int which) {
    StoryFileFilter ff = new StoryFileFilter(extension, extension);
    JFileChooser chooser = new JFileChooser();
    String userDir = System.getProperty("user.dir");

    chooser.setDialogTitle(title);
    chooser.setFileSelectionMode(JFileChooser.FILES_ONLY);
    chooser.setFileFilter(ff);
    chooser.setApproveButtonText(buttonText);
    File currentDir = new File(userDir);
    File defaultFile = new File(defaultPath);
    chooser.setCurrentDirectory(currentDir);
    chooser.setSelectedFile(defaultFile);

    int result = -1;
    // which 0 opens an Open dialog and 1 a Save dialog; any other value shows nothing, leaving
    // result at -1 and path null.
    switch (which) {
      case 0:
        result = chooser.showOpenDialog(StoryWindow.getInstance());
        break;
      case 1:
        result = chooser.showSaveDialog(StoryWindow.getInstance());
        break;
    }

    if (result == JFileChooser.APPROVE_OPTION) {
      File savedFile = chooser.getSelectedFile();
      path = savedFile.getPath();
      String ext = WriteItUtils.getFileExtension(savedFile);
      // Only the file's side is lowercased: with extension "txt", an extension reported as "TXT"
      // passes, while a file for which getFileExtension returns null gets ".txt" appended.
      if (ext == null || !ext.toLowerCase().endsWith(extension)) {
        path += "." + extension;
      }
    }
  }

  /**
   * Null when the chooser was cancelled or which was neither 0 nor 1.
   */
  final String getPath() {
    return path;
  }

}
