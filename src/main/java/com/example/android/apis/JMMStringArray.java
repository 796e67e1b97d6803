/*
 * Holds an ordered list of strings, usually lines of a text or CSV file, and offers ways to fill
 * it, query it and write it out. Loaders read bytes from a file, stream, asset or raw resource and
 * decode them with a named charset. They then pass the text to Add(String,String), which splits it
 * on CRLF and appends the pieces. Lookups such as FindEx, GetDatai and GetCSVString16 scan from
 * the start and act on the first line that begins with a key, so earlier lines win over later
 * duplicates. GetCSV and Select copy runs of lines lying between a start marker line and an end
 * marker line. Release empties the list and drops it, so it must be the last call made on an
 * instance.
 */
package com.example.android.apis;

import android.app.Activity;
import android.content.res.Resources;
import android.widget.ArrayAdapter;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;

/**
 * 字串陣列
 */
public final class JMMStringArray{
	/**
	 * Line separator used when joining lines in GetString and Output and when splitting loaded
	 * text into lines.
	 */
	public static final String ENTER="\r\n";
	/**
	 * Charset name passed to the String constructor by LoadCSV16 and to LoadCSV by LoadUTF16CSV.
	 */
	public static final String UTF_16="UTF16";
	/**
	 * Backing list used by every method; only Release sets it to null.
	 */
	private ArrayList<String>_mBuffer=null;
	public JMMStringArray(){
		_mBuffer=new ArrayList<String>();
	}
	@Override
	public void finalize(){
		Release();
	}
	/**
	 * 取得原型
	 * @return
	 */
	public ArrayList<String> GetArray(){
		// Returns the live list rather than a copy, so changes made through it show up in this
		// object.
		return _mBuffer;
	}
	/**
	 * 將 _mBuffer 轉為 String[]。
	 * @return
	 */
	public String[] ToArray(){
		int slen=_mBuffer.size();
		// Returns null rather than an empty array when the list has no lines.
		if(slen<=0)return null;
		return _mBuffer.toArray(new String[slen]);
	}
	/**
	 * 取得字串。
	 * @return
	 */
	public String GetString(){
		int slen=_mBuffer.size();
		String ret="";
		if(slen<=0)return ret;
		// Each line is followed by CRLF, including the last, so lines a and b give "a\r\nb\r\n".
		for(int i=0;i<slen;++i)ret+=_mBuffer.get(i)+ENTER;
		return ret;
	}
	/**
	 * 刪除同名字串
	 * @param inKey
	 */
	public void RemoveString(String inKey){
		// Walks backwards so that removing an element does not shift the indexes still to be
		// visited; every exact match is removed, not just the first.
		for(int i=_mBuffer.size()-1;i>=0;--i){
			String str=_mBuffer.get(i);
			if(str.equals(inKey)){
				this._mBuffer.remove(i);
			}
		}
	}
	/**
	 * Appends each substring lying between a start key and the next end key after it, scanning
	 * left to right; with keys "<" and ">" the text "<a>x<b>" adds a and b. A start key with no
	 * later end key ends the scan, and text outside pairs is ignored.
	 */
	public void AddString(String inStr,String inStartKey,String inEndKey){
		if(JMM.strIsEmpty(inStr))return;
		int slen=inStartKey.length();
		int elen=inEndKey.length();
		int s=0;
		int e=0;
		for(;;){
			s=inStr.indexOf(inStartKey,s);
			if(s<0)break;
			// Moves past the start key so the captured text excludes it.
			s+=slen;
			e=inStr.indexOf(inEndKey,s);
			if(e<0)break;
			_mBuffer.add(inStr.substring(s,e));
			// Resumes after the end key, so pairs never overlap.
			s=e+elen;
		}
	}
	/**
	 * 依照位置添加元素
	 * @param inIndex
	 * @param inStr
	 */
	public void AddString(int inIndex,String inStr){
		// Inserts before the element now at inIndex and shifts later ones up; ArrayList throws
		// IndexOutOfBoundsException for an index below zero or above the count.
		_mBuffer.add(inIndex, inStr);
	}
	public ArrayAdapter<String>ToAdapter(Activity inActivity){
		// Each line becomes a row in the platform's single-text-line list item layout.
		ArrayAdapter<String>mlist=new ArrayAdapter<String>(inActivity,android.R.layout.simple_list_item_1);
		if(_mBuffer!=null){
			final int n=_mBuffer.size();
			for(int i=0;i<n;++i)mlist.add(_mBuffer.get(i));
		}
		return mlist;
	}
	/**
	 * 將資料陣列輸出為 data。
	 * @return
	 */
	public byte[]Output(){
		String out=new String();
		int n=_mBuffer.size();
		// Joins lines with CRLF as GetString does and encodes them with the platform default
		// charset. When both sides use the same default charset, Input splits the bytes back into
		// the same lines, as long as no line itself contains CRLF.
		for(int i=0;i<n;++i)out+=_mBuffer.get(i)+ENTER;
		return out.getBytes();
	}
	/**
	 * 由資料陣列匯入。
	 * @param inData
	 */
	public void Input(byte[]inData){
		// Decodes with the platform default charset and appends the CRLF-separated lines after
		// whatever the list already holds.
		String str=new String(inData);
		Add(str,ENTER);
	}
	/**
	 * 取得第一個 inKey 字串所在的陣列資料內逗點表格式的第 inRow + 1 格的 int 資料。
	 * @param inKey
	 * @param inRow
	 * @param inCheck
	 * @param inNullReturn
	 * @return
	 */
	public int GetCSVInt16(String inKey,int inRow,char inCheck,int inNullReturn){
		// Takes the first line starting with inKey and asks JMM.strchr16 for the cell at inRow,
		// split by inCheck. It then parses that cell with JMM.atoi, passing inNullReturn as the
		// fallback, and returns inNullReturn itself when no line matches or no cell comes back.
		String str=FindEx(inKey);
		if(str!=null){
			String strnum=JMM.strchr16(str,inRow,inCheck);
			if(strnum!=null)inNullReturn=JMM.atoi(strnum,inNullReturn);
		}
		return inNullReturn;
	}
	/**
	 * 取得第一個 inKey 字串所在的陣列資料內逗點表格式的第 inRow + 1 格的字串資料。
	 * @param inKey
	 * @param inRow
	 * @param inCheck
	 * @param inNullReturn
	 * @return
	 */
	public String GetCSVString16(String inKey,int inRow,char inCheck,String inNullReturn){
		String str=FindEx(inKey);
		if(str!=null){
			String strnum=JMM.strchr16(str,inRow,inCheck);
			// The raw cell text is returned untrimmed; inNullReturn is used only when no line or
			// no cell is found.
			if(strnum!=null)return strnum;
		}
		return inNullReturn;
	}
	/**
	 * 清除字串陣列。
	 */
	public void Release(){
		// RemoveAll is skipped once the list is gone, so Release can run twice, directly and again
		// from finalize.
		if(_mBuffer!=null)RemoveAll();
		_mBuffer=null;
	}
	/** 
	 * 刪除所有陣列。
	 */
	public void RemoveAll(){
		// Keeps the list object, unlike Release, so the instance stays usable afterwards.
		_mBuffer.clear();
	}
	/**
	 * 新增字串到陣列中。
	 * @param inStr
	 */
	public void Add(String inStr){
		_mBuffer.add(inStr);
	}
	/**
	 * 新增字串到陣列中。
	 * @param inStr
	 */
	public void AddLine(String inStr){
		// Text with no CRLF is split on bare "\r".
		if(inStr.indexOf("\r\n")>=0)Add(inStr,"\r\n");
		else Add(inStr,"\r");
	}
	/**
	 * 新增陣列到陣列中。
	 * @param inSrc
	 */
	public void Add(JMMStringArray inSrc){
		// Appends all of inSrc's lines after this list's own lines and leaves inSrc unchanged.
		_mBuffer.addAll(inSrc._mBuffer);
	}
	/**
	 * 以指定字元分割新增字串到陣列中。
	 * @param inStr
	 * @return
	 */
	public int Add(String inStr,char inKey){
		// Cuts at each inKey and appends the pieces; a remainder after the last separator is
		// appended only if it is non-empty. Each search starts one past the piece start, so a
		// separator at the start of a piece stays inside it: splitting ",a,b" on a comma gives
		// ",a" and "b".
		int s=0;
		for(;;){
			final int e=inStr.indexOf(inKey,s+1);
			if(-1==e){
				final int n=inStr.length();
				if(s<n)Add(inStr.substring(s,n));
				break;
			}
			Add(inStr.substring(s,e));
			s=e+1;
		}
		// Returns the total line count, not the number of lines just added.
		return _mBuffer.size();
	}
	/**
	 * 以指定字串分割新增字串到陣列中。
	 * @param inArray
	 * @return
	 */
	public int Add(String inArray,String inKey){
		// Splits on every occurrence of inKey. Consecutive separators give empty lines, while a
		// trailing separator adds no empty last line, so "a\r\n\r\nb\r\n" yields a, an empty line,
		// and b.
		final int n=inKey.length();
		for(int s=0;;){
			final int e=inArray.indexOf(inKey,s);
			if(-1==e){
				final int x=inArray.length();
				if(s<x)Add(inArray.substring(s,x));
				break;
			}
			Add(inArray.substring(s,e));
			s=e+n;
		}
		return _mBuffer.size();
	}
	/**
	 * 以索引式方法取得字串。
	 * @param inIndex
	 * @return
	 */
	public String GetAt(int inIndex){
		// Throws IndexOutOfBoundsException for an index outside 0 to count-1, unlike RemoveAt,
		// which ignores such an index.
		return _mBuffer.get(inIndex);
	}
	/**
	 * 取得字串陣列數量。
	 * @return
	 */
	public int GetCount(){
		return _mBuffer.size();
	}
	/**
	 * 刪除長度為零的字串。
	 */
	public void RemoveEmpty(){
		// Walks backwards for the same reason as RemoveString; JMM.strIsEmpty decides what counts
		// as empty.
		for(int i=GetCount()-1;i>=0;--i){
			String str=_mBuffer.get(i);
			if(JMM.strIsEmpty(str)){
				_mBuffer.remove(i);
			}
		}
	}
	/**
	 * Writes each line encoded with the platform default charset, followed by the bytes 0x0d 0x0a,
	 * and leaves the stream open. The first IOException returns false, and any lines written
	 * before it stay written.
	 */
	public boolean SaveUTF8CSV(OutputStream outStream){
		byte[]twin={0x0d,0x0a};
		try{
			final int n=GetCount();
			for(int i=0;i<n;++i){
				String str=_mBuffer.get(i);
				outStream.write(str.getBytes());
				outStream.write(twin);
			}
			return true;
		}catch(IOException e){
		}
		return false;
	}
	/**
	 * FileOutputStream creates or truncates the file; the writing is delegated, and an exception
	 * from opening, writing or closing yields false.
	 */
	public boolean SaveUTF8CSV(String inFile){
		try{
			File file=new File(inFile);
			FileOutputStream outStream=new FileOutputStream(file);
			boolean ret=SaveUTF8CSV(outStream);
			outStream.close();
			return ret;
		}catch(IOException e){
		}
		return false;
	}
	/**
	 * UTF-8 格式逗點分隔字串磁盤讀取。
	 * @param inFileName
	 * @return
	 */
	public int LoadUTF8CSV(String inFileName){
		// A null name or a read failure leaves the list as it was, and the method still returns
		// the current count.
		if(inFileName!=null){
			try{
				FileInputStream file=new FileInputStream(inFileName);
				LoadCSV(file,"UTF-8");
				file.close();
			}catch(IOException e){
			}
		}
		return _mBuffer.size();
	}
	public int LoadCSVBig5(String inPath,String inName){
		// inPath and inName are joined without adding a separator, so inPath must end with one.
		// The method returns 0 when JMMFile.LoadFile gives null, otherwise the total count.
		byte[]data=JMMFile.LoadFile(inPath+inName);
		if(data==null)return 0;
		Add(JMM.ByteToString(data,"BIG5"),ENTER);
		data=null;
		return GetCount();
	}
	public int LoadCSVBig5(InputStream inStream){
		return LoadCSV(inStream,"BIG5");
	}
	public int LoadUTF16CSV(InputStream inStream){
		return LoadCSV(inStream,UTF_16);
	}
	public int LoadCSV(byte[]inData,String inMode){
		// Appends the decoded lines and returns the total count, including lines already present.
		Add(JMM.ByteToString(inData,inMode),ENTER);
		return GetCount();
	}
	/**
	 * UTF-16 格式逗點字串匯入。
	 * @param inData
	 */
	public int LoadCSV16(byte[]inData){
		// A null array adds nothing and returns 0, even when the list already holds lines.
		if(inData==null)return 0;
		try{
			// An unknown charset name throws UnsupportedEncodingException, which is an
			// IOException, and the list is left as it was.
			String str=new String(inData,UTF_16);
			Add(str,ENTER);
		}catch(IOException e){
		}
		return GetCount();
	}
	/**
	 * UTF-16 格式逗點字串匯入。
	 * @param inFileName
	 */
	public int LoadAssetsCSV16(Activity inActivity,String inFileName){
		// Returns 0 when the asset cannot be opened; otherwise the stream is closed through
		// JMMFile after reading.
		InputStream file=JMMFile.OpenAssetsFile(inActivity,inFileName);
		if(file!=null){
			int ret=LoadUTF16CSV(file);
			JMMFile.CloseFile(file);
			return ret;
		}
		return 0;
	}
	/**
	 * inStream is not closed here and stays owned by the caller.
	 */
	public int LoadCSV(InputStream inStream,String inMode){
		if(inStream==null)return 0;
		ByteArrayOutputStream outStream=new ByteArrayOutputStream();
		byte[]temp=new byte[4096];
		try{
			// Gathers the whole stream in 4096-byte chunks before decoding, so a multi-byte
			// character split across two chunks is still decoded whole. A read error discards
			// everything gathered so far.
			for(;;){
				int len=inStream.read(temp);
				if(len<0)break;
				outStream.write(temp,0,len);
			}
			byte[]ret=outStream.toByteArray();
			outStream.close();
			LoadCSV(ret,inMode);
		}catch(IOException e){
		}
		return GetCount();
	}
	/**
	 * Big5 格式資源讀取。
	 * @param inID
	 * @return
	 */
	public int LoadCSVBig5(Resources inRes,int inID){
		// Returns 0 when reading the raw resource throws an IOException; otherwise it appends the
		// Big5-decoded lines and returns the total line count.
		byte[]data=null;
		try{
			InputStream in=inRes.openRawResource(inID);
			if(in==null)return 0;
			int n=in.available();
			data=new byte[n+1];
			in.read(data);
			in.close();
		}catch(IOException e){
			return 0;
		}
		int ret=Add(JMM.Big5ToString(data),ENTER);
		data=null;
		return ret;
	}
	/**
	 * 列舉資料夾中的檔案。
	 */
	public int EnumFile(String inPath){
		// Adds one entry per item in inPath: subdirectories as full paths and files as bare names.
		// When the path is not a listable directory, listFiles returns null and nothing is added;
		// the order follows listFiles, which is unsorted.
		final File file=new File(inPath);
		final File[]files=file.listFiles();
		if(files!=null){
			final int n=files.length;
			for(int i=0;i<n;++i){
				if(files[i].isDirectory())Add(files[i].getPath());
				else Add(files[i].getName());
			}
		}
		return GetCount();
	}
	/**
	 * 將資料轉換到 ArrayAdapter<String> 型態物件。
	 * @param outAdapter
	 * @return
	 */
	public int Export(ArrayAdapter<String>outAdapter){
		// Appends to whatever the adapter already holds and returns the number of lines added.
		int n=GetCount();
		for(int i=0;i<n;++i)outAdapter.add(_mBuffer.get(i));
		return n;
	}
	/**
	 * 在陣列內尋找第一個存在 inKey 字串的資料。
	 * @param inKey
	 * @return
	 */
	public String Find(String inKey){
		// Matches a line containing inKey anywhere, whereas FindEx requires it at the start; null
		// lines are skipped.
		final int n=GetCount();
		for(int i=0;i<n;++i){
			final String str=_mBuffer.get(i);
			if(str==null)continue;
			if(str.indexOf(inKey)>=0)return str;
		}
		return null;
	}
	/**
	 * 在陣列內尋找第一個開頭為 inKey 字串的資料。
	 * @param inKey
	 * @return
	 */
	public String FindEx(String inKey){
		final int n=GetCount();
		for(int i=0;i<n;++i){
			final String str=_mBuffer.get(i);
			if(str==null)continue;
			// A line equal to or starting with inKey matches: for key "w=", the line "w=5" matches
			// but "xw=5" does not.
			if(str.indexOf(inKey)==0)return str;
		}
		return null;
	}
	/**
	 * 陣列內尋找內容只要有開頭為 inKey 字串的資料。
	 * 傳回去除 inKey 字串部分的字串。
	 * @param inKey
	 * @return
	 */
	public String GetString(String inKey,String inDefault){
		final String str=FindEx(inKey);
		// Strips the key, so key "name=" on line "name=Bob" returns "Bob"; a line equal to the key
		// gives an empty string.
		if(str!=null)return str.substring(inKey.length());
		return inDefault;
	}
	/**
	 * 陣列內尋找內容只要有開頭為 inKey 字串的資料。
	 * 傳回去除 inKey 字串部分的浮點數。
	 * @param inKey
	 * @return
	 */
	public float GetDataf(String inKey,float inDefault){
		final String str=FindEx(inKey);
		// inDefault is returned only when no line starts with the key; the text after the key goes
		// to JMM.atof without it.
		if(str!=null)return JMM.atof(str.substring(inKey.length()));
		return inDefault;
	}
	public boolean GetDatab(String inKey,boolean inDefault){
		final String str=FindEx(inKey);
		if(str!=null)return JMM.atob(str.substring(inKey.length()));
		return inDefault;
	}
	/**
	 * 陣列內尋找內容只要有開頭為 inKey 字串的資料。
	 * 傳回去除 inKey 字串部分的整數。
	 * @param inKey
	 * @return
	 */
	public int GetDatai(String inKey,int inDefault){
		final String str=FindEx(inKey);
		// inDefault applies only when no line starts with the key, as in GetDataf.
		if(str!=null)return JMM.atoi(str.substring(inKey.length()));
		return inDefault;
	}
	/**
	 * 刪除指定物件。
	 * @param inIndex
	 */
	public void RemoveAt(int inIndex){
		// Out-of-range indexes are ignored instead of throwing.
		if(inIndex>=0&&GetCount()>inIndex)_mBuffer.remove(inIndex);
	}
	/**
	 * 從當前陣列中取得位在 inStartStr 跟 inEndStr 之間的字串陣列。
	 * @param inStartStr
	 * @param inEndStr
	 * @return
	 */
	public JMMStringArray GetCSV(String inStartStr,String inEndStr){
		// For each line equal to inStartStr, finds the next line equal to inEndStr and copies the
		// start line and everything before the end line, all into one result. For example, lines
		// S,a,E,S,b,E give S,a,S,b. Scanning resumes after the end line, and a start line with no
		// later end line contributes nothing.
		JMMStringArray csv=new JMMStringArray();
		final int n=_mBuffer.size();
		for(int i=0;i<n;++i){
			if(inStartStr.equals(_mBuffer.get(i)))
				for(int k=i+1;k<n;++k)
					if(inEndStr.equals(_mBuffer.get(k))){
						for(;i<k;++i){
							csv.Add(_mBuffer.get(i));
						}
						break;
					}
		}
		return csv;
	}
	/**
	 * 從當前陣列中取得所有位在 inStartStr 跟 inEndStr 之間的字串陣列。
	 * @param inStartStr
	 * @param inEndStr
	 * @return
	 */
	public JMMStringArray[]Select(String inStartStr,String inEndStr){
		// Uses the same matching as GetCSV but puts each block into its own JMMStringArray, so
		// S,a,E,S,b,E gives [S,a] and [S,b]. It returns null rather than an empty array when no
		// complete block is found.
		ArrayList<JMMStringArray>csvarray=new ArrayList<JMMStringArray>();
		final int n=_mBuffer.size();
		for(int i=0;i<n;++i){
			if(inStartStr.equals(_mBuffer.get(i)))
				for(int k=i+1;k<n;++k)
					if(inEndStr.equals(_mBuffer.get(k))){
						JMMStringArray strlist=new JMMStringArray();
						csvarray.add(strlist);
						for(;i<k;++i){
							strlist.Add(_mBuffer.get(i));
						}
						break;
					}
		}
		final int z=csvarray.size();
		if(z<=0)return null;
		JMMStringArray[]csv=new JMMStringArray[z];
		for(int i=0;i<z;++i)csv[i]=csvarray.get(i);
		return csv;
	}
}
