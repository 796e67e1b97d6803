/*
 * Wraps one RandomAccessFile per instance. Open first calls Close, then opens the path read-only
 * ("r") or read-write ("rw"). Read, Write, Seek and GetLength then work on that handle, turning
 * IOExceptions into 0, null or false. WriteKey and CheckKey store and verify a checksum int at a
 * given offset within the open file. Static helpers load and save whole files, streams, assets and
 * raw resources, and create, test and delete paths.
 */
package com.example.android.apis;

import android.app.Activity;
import android.content.res.AssetManager;
import android.content.res.Resources;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.RandomAccessFile;

public class JMMFile {

    /**
     * Mode values accepted by both Open overloads.
     */
    public static final int OF_READ = 1;
    public static final int OF_WRITE = 2;

    /**
     * Path of the currently open file, reset to null by Close.
     */
    private String _mPathName;
    private RandomAccessFile _mRandom;

    public JMMFile() {

    }

    /**
     * Releases the handle if the object is collected while still open.
     */
    @Override
    public void finalize() {
        Close();
    }





    /*
     * 关闭文件
     * */
    public void Close() {
        // A failing close is ignored. The fields are cleared either way, so IsOpen turns false.
        try {
            if (_mRandom != null) {
                _mRandom.close();
            }
        } catch (IOException e) {

        }

        _mPathName = null;
        _mRandom = null;
    }
	
	public RandomAccessFile GetStream()
	{
        return _mRandom;
	}

    /*
     * 获取文件名
     * */
    public String GetFileName() {
        return _mPathName;
    }
	
	/*
	 * 打开文件
	 * param inPathName:路径
	 * param inMode:方式,OF_READ,OF_WRITE,可覆盖
	 * return:成功:true
	 * */
    public boolean Open(String inPathName, int inMode) {
        boolean bReturn = true;
        // Releases any file left open by an earlier Open before replacing the fields.
        Close();
		try {
            // A mode other than OF_READ or OF_WRITE changes only the path and still returns true.
            _mPathName = inPathName;
            if (OF_READ == inMode) {
                // "r" needs an existing file, and a missing one ends in FileNotFoundException and
                // false. "rw" creates the file if it is absent.
                _mRandom = new RandomAccessFile(_mPathName, "r");
            } else if (OF_WRITE == inMode) {
                _mRandom = new RandomAccessFile(_mPathName, "rw");
            }
		} catch (FileNotFoundException e) {
            bReturn = false;
		}
        return bReturn;
	}

    /*
     * 打开文件
     * @inPath  : 路径
     * @inName  : 文件名
     * @inMode  : 打开文件模式，写模式下如果文件不存在，则会创建文件
     * return   : 成功:true
     * */
    public boolean Open(String inPath, String inName, int inMode) {
        boolean bReturn = true;

        Close();

        try {
            _mPathName = new String(inPath + inName);
            if (OF_READ == inMode) {
                _mRandom = new RandomAccessFile(_mPathName, "r");
            } else if (OF_WRITE == inMode) {
                CreateDirect(inPath);
                _mRandom = new RandomAccessFile(_mPathName, "rw");
            }
        } catch (FileNotFoundException e) {
            bReturn = false;
        }

        return bReturn;
    }
	
	/*
	 * 查询是否已经打开
	 * return:是:true
	 * */
	public boolean IsOpen()
	{
        return _mRandom != null;
	}
	
	/*
	 * 写数据到文件
	 * param inData:数据
	 * return:写入的长度
	 * */
	public int Write(byte[] inData)
	{
        // Writes the whole array. A null array throws NullPointerException.
        return Write(inData, inData.length);
	}
	
	/*
	 * 写数据到文件
	 * param inData:数据
	 * param inLen : 数据长度
	 * return:写入的长度
	 * */
	public int Write(byte[] inData, int inLen)
	{
        // Returns 0 when no file is open or the write fails, otherwise inLen.
        if (_mRandom == null) {
            inLen = 0;
        } else {
            try {
                _mRandom.write(inData, 0, inLen);
            } catch (IOException e) {
                inLen = 0;
            }
        }
						
		return inLen;
	}

    /*
     * 从文件读取数据
     * param outData:数据接收
     * param inLen:数据长度
     * return:数据接收长度
     * */
    public int Read(byte[] outData, int inLen)
    {
        // read returns -1 at end of file, which Math.max turns into 0. A return below inLen means
        // fewer bytes were available.
        try {
            // calling this before Open throws NullPointerException.
            inLen = Math.max(_mRandom.read(outData, 0, inLen), 0);
        } catch (IOException e) {
            inLen = 0;
        }
        return inLen;
    }

    public int ReadInt()
    {
        int nReturn = 0;
        try {
            // readInt consumes 4 bytes, big-endian. A failure returns 0, which cannot be told
            // apart from a stored 0.
            nReturn = JMM.IntToInt(_mRandom.readInt());
        } catch (IOException e) {

        }
        return nReturn;
    }

    public int[] ReadInt(int inLen)
    {
        // A negative inLen throws NegativeArraySizeException.
        int[] ret = new int[inLen];

        for (int i = 0; i < inLen;i ++) {
            try {
                // reaching end of file or any other failure makes the whole result null.
                ret[i] = JMM.IntToInt(_mRandom.readInt());
            } catch (IOException e) {
                ret = null;
                break;
            }
        }

        return ret;
    }

    /*
     * 从文件读取数据
     * param inLen:数据长度（读取出错时返回null）
     * return:数据
     * */
    public byte[] Read(int inLen)
    {
        byte[] ret = new byte[inLen];

        // Any short read gives null. Example: asking for 10 bytes with 6 left returns null.
        if (inLen != Read(ret, inLen)) {
            ret = null;
        }

        return ret;
    }
	
	/*
	 * 从文件读取所有数据
	 * return:数据
	 * */
	public byte[] Read()
	{
        byte[] ret;

        // Reads the whole file from offset 0 regardless of the current position, leaving the
        // pointer at the end. A closed or empty file returns null.
        if (_mRandom == null) {
            ret = null;
        } else {
            try {
                int nLen = GetLength();
                if (nLen > 0) {
                    ret = new byte[nLen];
                    _mRandom.seek(0);
                    _mRandom.readFully(ret);
                } else {
                    ret = null;
                }

            } catch (IOException e) {
                ret = null;
            }
        }

		return ret;
	}

    /*
     * 跳转到指定位置开始读取数据
     * param inPos:偏移位置
     * */
    public void Seek(long inPos)
    {
        // Throws NullPointerException if no file is open. A negative position raises an
        // IOException, which is ignored.
        try {
            _mRandom.seek(inPos);
        } catch (IOException e) {

        }
    }

    /*
     * 获取文件数据长度
     * return:长度，<=0错误
     * */
    public int GetLength() {
        // Returns 0 when no file is open or the length query fails. The long length is cast to
        // int.
        int ret = 0;
        try {
            if (_mRandom != null) {
                ret = (int) _mRandom.length();
            }
        } catch (IOException e) {}

        return ret;
    }


    public static void	CloseFile(InputStream inStream)
    {
        if (inStream != null) {
            try {
                inStream.close();
            } catch (IOException e) {

            }
        }
    }

    /**
     * Returns null when the asset cannot be opened. The caller closes the stream, for example with
     * CloseFile.
     */
    public static InputStream	OpenAssetsFile(Activity inActivity, String inName)
    {
        try {
            InputStream is = inActivity.getAssets().open(inName);
            if (is != null) {
                return is;
            }
        } catch (IOException e) {}

        return null;
    }


    public static String LoadString16(String inPath) {
        String Return = null;

        try {
            File ifile = new File(inPath);
            InputStream is = new FileInputStream(ifile);
            // Decodes with the charset named by JMMStringArray.UTF_16. Any I/O failure returns
            // null.
            Return = LoadString(is, JMMStringArray.UTF_16);
            is.close();
        } catch (IOException e) {

        }

        return Return;
    }
	
	public static String LoadString(InputStream inStream, String	inType)
	{
        String Return = null;
        try {
            if (inStream != null) {
                // The buffer is sized from available() and filled with a single read. A null
                // inType uses the platform default charset, and an unknown charset name throws an
                // IOException subclass, so it returns null.
                int len    = inStream.available();
                byte[] buffer = new byte[len];
                inStream.read(buffer);

                if (inType != null) {
                    Return = new String(buffer, inType);
                } else {
                    Return = new String(buffer);
                }

                buffer = null;
            }
        } catch (IOException e) {

        }

        return Return;
	}

    /*
     * 创建临时文件
     * param inPathName:文件名前缀
     * return:文件对象
     * */
    public static File CreateTempFile(String inPathName)
    {
        File	file = null;
        try {
            // Creates an empty file in the default temp directory with an empty suffix. A prefix
            // shorter than three characters throws IllegalArgumentException, which is not caught.
            file = File.createTempFile(inPathName, "");
        } catch (IOException e) {

        }

        return file;
    }

    /*
     * 保存数据到文件
     * param inFile:文件路径
     * param inData:数据
     * return:成功:true
     * */
    public static boolean SaveFile(String inFile, byte[] inData) {
        File file = new File(inFile);

        return JMMFile.SaveFile(file, inData);
    }
	
	/*
	 * 保存数据到文件
	 * param inFile:文件句柄
	 * param inData:数据
	 * return:成功:true
	 * */
	public static boolean SaveFile(File inFile, byte[] inData)
	{
        boolean bReturn = false;
		// Overwrites any existing file. A missing parent directory ends in FileNotFoundException
		// and false.
		try (FileOutputStream stream = new FileOutputStream(inFile)) {
			
			stream.write(inData);            
			stream.flush();  
			
			bReturn = true;
		} catch (IOException e) {
			
		}
		
		return bReturn;
	}	

    /*
     * 读取文件
     * @param inFile:文件句柄
     * @return:数据
     * */
    public static byte[] LoadFile(File inFile)
    {
        byte[] ret;

        try (FileInputStream stream = new FileInputStream(inFile)) {
            // Sizes the buffer from available() and reads once. A missing file returns null.
            int nFileSize = stream.available();
            ret = new byte[nFileSize];
            stream.read(ret);
        } catch (IOException e) {
            ret = null;
        }

        return ret;
    }

    /*
     * 读取文件
     * @param inFileName:文件路径
     * @return:数据
     * */
    public static byte[] LoadFile(String inFileName)
    {
        File 	file = new File(inFileName);
        return LoadFile(file);
    }

    /*
     * 判断文件是否存在
     * @param inFileName:文件名
     * @return:存在:true
     * */
    public static boolean IsFile(String inFileName) {
        boolean bReturn = false;

        File file = new File(inFileName);

        // False for directories and for paths that do not exist.
        if(file.isFile()) {
            bReturn = true;
        }

        return bReturn;
    }

    /*
     * 判断文件夹是否存在
     * @param inFileName:文件路径
     * @return:存在:true
     * */
    public static boolean IsDirectory(String inFileName) {
        boolean bReturn = false;

        File file = new File(inFileName);

        if(file.isDirectory()) {
            bReturn = true;
        }

        return bReturn;
    }

    /*
     * 创建目录，支持创建多级目录；路径最后一级含'.'时视为文件名，只创建其所在目录
     * @param   inFilePath  : 路径
     * @return  true 目录已存在或创建成功
     * */
    public static boolean CreateDirect(String inFilePath) {
        // A last segment containing '.' is treated as a file name and dropped. Example:
        // "/a/b/c.txt" creates "/a/b". "/a/b.d/c" has no dot after its last '/', so the whole path
        // is created. A path with no '/' is used as is, so "x.txt" becomes a directory. Returns
        // false when mkdirs fails.
        boolean bReturn = false;

        String strFilePath = inFilePath;
        int nSplit = strFilePath.lastIndexOf('/');

        if (-1 != nSplit) {
            if (-1 != strFilePath.indexOf('.', nSplit)) {
                // 最后一级为文件名，取其所在目录
                strFilePath = strFilePath.substring(0, nSplit);
            }
        }

        File file = new File(strFilePath);
        if(!file.isDirectory()) {
            bReturn = file.mkdirs();
        } else {
            bReturn = true;
        }

        return bReturn;
    }

    public byte[] Load(Resources inRes, int inID)
    {
        byte[] ret = null;
        try (InputStream iStream	=	inRes.openRawResource(inID)) {

            if (iStream != null) {
                // The buffer is one byte longer than available(), so its last byte stays 0.
                ret = new byte[iStream.available()+1];
                iStream.read(ret);
            }
        } catch (IOException e) {
            ret = null;
        }

        return ret;
    }

    /**
     * Sums the signed bytes at inPos+4, inPos+8, inPos+12 and so on up to the end of the file,
     * then writes the sum as an int at inPos. The buffer runs past the data, and its extra slots
     * stay 0, adding nothing. Example: bytes 5, x, x, x, -2 after the key give key 3.
     */
    public boolean WriteKey(int inPos) {
        boolean bReturn = false;

        try {
            int nKey = 0;
            int nLength = ((int) _mRandom.length()) - inPos + 4;   // Key 为整数型，占4字节
            if (nLength <= 0) {
                return bReturn;
            }

            byte[] buffer = new byte[nLength];

            _mRandom.seek(inPos+4);    // 获取Key描述的数据区，排除Key数据
            _mRandom.read(buffer, 0, nLength);	// 取得Key后的所有数据


            for (int i = 0; i < nLength; i += 4) {
                nKey += buffer[i];		// 每4字节取一个字节累加
            }

            _mRandom.seek(inPos);
            _mRandom.writeInt(nKey);

            bReturn = true;
        } catch (IOException e) {
            bReturn = false;
        }

        return bReturn;
    }

    /**
     * Reads the stored int at inPos, which leaves the pointer at inPos+4. It then sums every 4th
     * byte from there exactly as WriteKey does and compares. A position past the end of the file
     * makes readInt throw, which returns false.
     */
    public boolean CheckKey(int inPos) {
        boolean bReturn = false;

        try {
            _mRandom.seek(inPos);

            int nCheck = _mRandom.readInt();
            int nLength = ((int) _mRandom.length()) - inPos;
            if (nLength <= 0) {
                return bReturn;
            }

            byte[] buffer = new byte[nLength];

            _mRandom.read(buffer, 0, nLength);

            int nKey = 0;

            for (int i = 0; i < nLength; i += 4) {
                nKey += buffer[i];
            }

            if (nCheck == nKey) {
                bReturn = true;
            }
        } catch (IOException e) {
            bReturn = false;
        }

        return bReturn;
    }

    /**
     * True when the path exists as either a file or a directory.
     */
    public static boolean FileAttributes(String inFileName) {
        boolean bReturn = false;

        File file = new File(inFileName);
        if(file.isDirectory()) {
            bReturn = true;
        }
        else if(file.isFile()) {
            bReturn = true;
        }

        return bReturn;
    }

    public static boolean SaveDataToEnd(String inPathName, String inData) {
        boolean bReturn = false;

        // "rw" creates the file if missing. Seeking to the length appends. getBytes uses the
        // platform default charset.
        try (RandomAccessFile rf = new RandomAccessFile(inPathName, "rw")) {
            rf.seek(rf.length());
            rf.write(inData.getBytes());
            bReturn = true;
        } catch (IOException e) {

        }

        return bReturn;
    }

    public static boolean CopyAssetFile(AssetManager inAssets, String inAssetFile, String inOutFile) {
        boolean bReturn = false;

        // Reads the asset with one read into a buffer sized by available(), then writes it with
        // SaveFile, so the output directory must already exist.
        try (InputStream inputStream = inAssets.open(inAssetFile)) {
            int size = inputStream.available();
            byte[] buffer = new byte[size];
            inputStream.read(buffer);

            File file = new File(inOutFile);
            bReturn = JMMFile.SaveFile(file, buffer);
        } catch (IOException e) {

        }

        return bReturn;
    }

    public static long GetFileSize(String inFile) {
        long ret = -1;

        File file = new File(inFile);
        // -1 means the path does not exist.
        if (!file.exists()) {
            return ret;
        }

        ret = file.length();

        return ret;
    }

    /*
     * 删除文件夹中所有文件（包括下级文件夹）
     * @inDir 要删除的文件夹对象
     * */
    public static void DeleteChildDirectory(File inDir) {
        // Depth first: each subdirectory is emptied before its delete call, because File.delete
        // removes only empty directories. Delete failures are ignored.
        if (inDir.isDirectory()) {
            String[] names = inDir.list();
            for(int i = 0; i < names.length; i++) {
                File child = new File(inDir, names[i]);
                if(child.isDirectory()) {
                    JMMFile.DeleteChildDirectory(child);
                }
                child.delete();
            }
        }
    }

    /*
     * 删除文件夹及其中所有文件（包括下级文件夹）
     * @inDir 要删除的文件夹对象
     * */
    public static void DeleteDirectory(File inDir) {
        // A plain file skips the recursion and is simply deleted.
        if (inDir.isDirectory()) {
            JMMFile.DeleteChildDirectory(inDir);
        }

        inDir.delete();
    }

    /*
     * 删除文件夹及其中所有文件（包括下级文件夹）
     * @inDir 要删除的文件夹路径
     * */
    public static void DeleteDirectory(String inDir) {
        File file = new File(inDir);

        JMMFile.DeleteDirectory(file);
    }
}
