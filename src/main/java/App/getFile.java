/*
 * A servlet that sends a file from the application's file directory as a download, handling GET
 * and POST the same way. serveFile takes the name from the filename parameter and checks that its
 * canonical path lies inside that directory and that the file exists. It then sets no-cache and
 * attachment headers and the content length, and streams the bytes through NIO channels with
 * fastChannelCopy.
 */
package App;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.channels.Channels;
import java.nio.channels.ReadableByteChannel;
import java.nio.channels.WritableByteChannel;

import javax.servlet.ServletException;
import javax.servlet.ServletOutputStream;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/*
 Для отправки файла  клиенту
 */
public class getFile extends HttpServlet implements Dialog
 {
  
private void serveFile(HttpServletRequest request, HttpServletResponse response) throws IOException 
 {

   String ReqFileName = request.getParameter("filename"); // Имя файла

   if (ReqFileName == null) throw new RuntimeException("не задан параметр filename");


    response.setHeader("Cache-Control", "no-store, no-cache, no-transform, must-revalidate, public");
    response.setHeader("Expires", "0");
    response.setContentType("application/EXE");

    // The name may contain subfolders or "..", so the canonical-path check below decides whether
    // the file may be sent.
    String path = App_2.app.path+File.separator+App_2.fileDir+File.separator+ReqFileName;


    File Dfile = new File(path);
    // Файл должен находиться внутри каталога файлов
    File baseDir = new File(App_2.app.path+File.separator+App_2.fileDir);
    // Appending the separator stops a sibling folder whose name starts with the same text from
    // passing the prefix test; both failures give the same message.
    if(!Dfile.getCanonicalPath().startsWith(baseDir.getCanonicalPath()+File.separator)) throw new IOException("файл не существует");
    if(!Dfile.exists()) throw new IOException("файл не существует");
    long  fileSize = Dfile.length(); // размер в байтах

    String FileName = Dfile.getName();

    response.setHeader("Content-Disposition", "attachment;filename=\""+FileName+"\"");

    // The length is cast to int for setContentLength.
    response.setContentLength((int) fileSize);

    FileInputStream is = new FileInputStream(Dfile);// Открываем файл

    if (is == null) throw new RuntimeException("Cannot find " + path);
    ServletOutputStream output = response.getOutputStream();

    ReadableByteChannel cIn = Channels.newChannel(is);
    WritableByteChannel cOut = Channels.newChannel(output);

    try {
      fastChannelCopy(cIn, cOut);
    } finally {
      // Closing the channels also closes the file stream and the response stream.
      cIn.close();
      cOut.close();
    }
 }


  // This private method does the byte[] copying
  private static void fastChannelCopy(ReadableByteChannel src, WritableByteChannel dest) throws IOException
   {
      // Uses a 30000-byte direct buffer. compact keeps bytes that a partial write left unsent, and
      // the loop after end of input sends whatever remains.
      ByteBuffer buffer = ByteBuffer.allocateDirect(30000);
      while (src.read(buffer) != -1)
       {
          buffer.flip();
          dest.write(buffer);
          buffer.compact();
       }
      buffer.flip();
      while (buffer.hasRemaining())
       {
          dest.write(buffer);
       }
  }


  protected void doGet(HttpServletRequest request, HttpServletResponse response) throws ServletException, IOException
   {
       serveFile(request,response);
   }

  protected void doPost(HttpServletRequest request, HttpServletResponse response) throws ServletException, IOException
   {
      serveFile(request,response);
   }

}
