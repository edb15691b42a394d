/*
 * Compresses a file with zlib deflate, and inflates deflate data from a byte array or a file into
 * a string by passing the bytes through Convert.Bytes_1251_to_Chars. The main method takes a
 * command letter, an input path and an output path. With "a" it compresses the input file. With
 * "x" it inflates the file and writes the text back out as windows-1251 bytes.
 */
package tool;

import java.io.ByteArrayInputStream;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.util.zip.Deflater;
import java.util.zip.DeflaterOutputStream;
import java.util.zip.Inflater;
import java.util.zip.InflaterInputStream;

public class Arh{
	public static void compress_File(String FileNameIn,String FileNameOut) throws Exception{
		FileInputStream FIS = new FileInputStream(FileNameIn);
		// The whole file is read into one buffer sized by available().
		int SizeFile = FIS.available();

		byte[] buffer = new byte[SizeFile];
		FIS.read(buffer);
		FIS.close();

		// Compression level 2 on the 0 to 9 scale.
		Deflater DF = new Deflater(2);

		FileOutputStream FOS = new FileOutputStream(FileNameOut);
		try{
			// The stream buffer is as large as the input, with a floor of 1 because
			// DeflaterOutputStream rejects a size of 0, as for an empty file.
			DeflaterOutputStream dos = new DeflaterOutputStream(FOS,DF,Math.max(SizeFile,1));
			dos.write(buffer, 0, SizeFile);
			// finish writes the remaining compressed data and the zlib trailer before the stream
			// is closed.
			dos.finish();
			dos.close();
		}finally{
			FOS.close();
			// close does not end a Deflater that was passed in, so its native memory is freed
			// here.
			DF.end();
		}
	}
	public static String decompress(byte[] Src) throws Exception{
		int offset = 0;
		Inflater infl = new Inflater();
		int SizeBuffer = 0x4000;
		ByteArrayInputStream SrcIS = new ByteArrayInputStream(Src);

		int allSize = 0x1FA000;


		InflaterInputStream IIS = new InflaterInputStream(SrcIS, infl, 0x8000);
		byte[] buffer = new byte[allSize];
		while(true){
			// The buffer doubles whenever less than 16 KB is left, so each read of up to 0x4000
			// bytes fits; e.g. with offset 0x1F8000, 0x1F8000+0x4000 exceeds 0x1FA000 and the
			// buffer grows to 0x3F4000.
			if(offset + SizeBuffer > buffer.length) buffer = java.util.Arrays.copyOf(buffer, buffer.length*2);
			int read_size = IIS.read(buffer,offset,SizeBuffer);
			// read gives -1 at end of stream, and a result of 0 also ends the loop.
			if(read_size <= 0){
				break;
			}
			offset += read_size;
		}
		IIS.close();
		SrcIS.close();
		infl.end();

		// The whole buffer is converted, then the string is cut to the offset bytes actually
		// inflated.
		return new String(Convert.Bytes_1251_to_Chars(buffer),0,offset);

	}
	public static String decompress_File(String FileName) throws Exception{
		int offset = 0;
		Inflater infl = new Inflater();
		int SizeBuffer = 0x4000;

		// Starts at 512 KB and grows by doubling, as in decompress.
		int allSize = 0x80000;

		FileInputStream FIS = new FileInputStream(FileName);

		InflaterInputStream IIS = new InflaterInputStream(FIS, infl, 0x8000);
		byte[] buffer = new byte[allSize];
		try{
			while(true){
				if(offset + SizeBuffer > buffer.length) buffer = java.util.Arrays.copyOf(buffer, buffer.length*2);
				int read_size = IIS.read(buffer,offset,SizeBuffer);
				if(read_size <= 0){
					break;
				}
				offset += read_size;
			}
		}finally{
			// Runs even when inflating fails, so the file and the inflater are always released.
			IIS.close();
			FIS.close();
			infl.end();
		}

		return new String(Convert.Bytes_1251_to_Chars(buffer),0,offset);

	}
	public static void main(String[] args){
		// With fewer than three arguments nothing is done.
		if(args.length < 3) return;

		String command = args[0];
		String FileNameIn = args[1];

		String FileNameOut = args[2];
		try{

			if(command.equalsIgnoreCase("a")) Arh.compress_File(FileNameIn,FileNameOut);
			if(command.equalsIgnoreCase("x")){
				String DataOut = Arh.decompress_File(FileNameIn);
				FileOutputStream ostream = new FileOutputStream(FileNameOut);
				ostream.write(DataOut.getBytes("windows-1251"));
				ostream.close();
			}
		}catch(Exception ex){
			System.out.print("\r\n");
			ex.printStackTrace();
		}
	}

}
