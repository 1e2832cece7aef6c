package com.lantelio.jintegra;

import com.lantelio.spi.Logger;
import com.lantelio.spi.Manager;
import com.lantelio.spi.StreamLogger;

import java.io.FileOutputStream;
import java.io.IOException;
import java.io.PrintStream;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * Implements Jintegra logging.
 */

public final class Log
{
	private static Logger	logger	= (Logger) Manager.get(
			Log.loaderClass == null ? (Log.loaderClass = Logger.class) : Log.loaderClass,
			Log.managerClass == null ? (Log.managerClass = StreamLogger.class) : Log.managerClass);

	static final int			LEVEL_NONE		= 0;
	static final int 			LEVEL_ERROR		= 1;
	static final int 			LEVEL_INFO		= 2;
	static final int 			LEVEL_DEBUG		= 3;

	static final String []		levelPrefixes	= {	"",
													dcr(""), 
													dcr(""), 
													dcr("")	};

	static final String []		levelNames		= {	dcr(""), 
													dcr(""), 
													dcr(""), 
													dcr("")	};

	static SimpleDateFormat		dateFormat		= new SimpleDateFormat(dcr(""));

	static final boolean 		traceEnabled	= false;

	static final boolean 		profileEnabled	= false;

	static int 					level 			= LEVEL_DEBUG; 	// set by logImmediately

	static long 				flushInterval 	= 0; 			// 0 == never
	static long 				messageCount 	= 0;
	static String				logFileName;

	static boolean 				memoryEnabled	= SettingsReader.isLogMemoryEnabled();

	public static boolean		echoEnabled;


	static boolean isDebugLevel()
	{ return level >= LEVEL_DEBUG; }


	static 
	{
		String initialLogFile 	= SettingsReader.getLogFile();
		int initialLogLevel 	= SettingsReader.getLogLevel();
		if (0 != initialLogLevel)
		{
			if (null != initialLogFile) 
			{
				logImmediately(initialLogLevel, initialLogFile);
				if (Dispatch.flowFlag != 0)
					logImmediately(initialLogLevel, System.err);
			}
			else
				logImmediately(initialLogLevel, System.err);

		}

		flushInterval	= SettingsReader.getLogFlushInterval();

	}

	public static void logImmediately( int newLevel, String logFileName )
	{
		Log.logFileName = logFileName;
		try
		{
			if (flushInterval != 0 || SettingsReader.isLogFileTimestamped())
			{
				//createSeparateOutputFileNames
				
				int indexOfExtension = logFileName.lastIndexOf( '.' );
				if (indexOfExtension >= 0)
				{
					String extension 	= logFileName.substring( indexOfExtension );
					String newFileName 	= logFileName.substring( 0, indexOfExtension);
					logFileName = newFileName + currentTimestamp() + extension;
				}

			}

			Log.emit(dcr("") + logFileName);
			logImmediately(newLevel, 
				new PrintStream( 
					new FileOutputStream ( logFileName)
					)
				);
		}
		catch (IOException e)
		{
			System.err.println(
				ErrorMessages.translate( 
					ErrorMessages.CANNOT_CREATE_LOG_FILE, e));
		}
	}

	private static String currentTimestamp()
	{
		SimpleDateFormat sdf = new SimpleDateFormat(dcr(""));
		return sdf.format(new Date());
	}


	public static synchronized void logImmediately( int newLevel, PrintStream newLogFile )
	{
		if (newLevel < LEVEL_NONE || newLevel > LEVEL_DEBUG)
			throw new RuntimeException(ErrorMessages.LOG_IMMEDIATELY_INVALID_LOG_LEVEL);

		if (newLogFile == System.err)
			Log.emit(dcr(""));

		if (newLogFile == System.out)
			Log.emit(dcr(""));

		level = newLevel;								
		
		logger.suggestOutput(newLogFile);

		logger.println(LEVEL_INFO, dcr("") + Banner.versionString + dcr("") + new Date() + dcr("") + level + dcr("") + levelNames[level] + "");
		logger.println(LEVEL_INFO, dcr("") + Dispatch.infoText);

		try
		{
			Object o = new Object();
			ClassLoader cl = o.getClass().getClassLoader();
			logger.println(LEVEL_INFO, dcr("") + 
				(cl==null ? (Object) dcr("") : (Object) cl)
			);
		}
		catch (Throwable t1)
		{
			logger.println(LEVEL_INFO, dcr(""));
		}

		try
		{
			logger.println(LEVEL_INFO, dcr("") + System.getProperties().getProperty(dcr("")));
			logger.println(LEVEL_INFO, dcr("") + System.getProperties().getProperty(dcr("")));
			logger.println(LEVEL_INFO, dcr("") + System.getProperties().getProperty(dcr("")));
			logger.println(LEVEL_INFO, dcr("") + System.getProperties().getProperty(dcr("")));
			logger.println(LEVEL_INFO, dcr("") + System.getProperties().getProperty(dcr(""))
				+ "" + System.getProperties().getProperty(dcr(""))
				+ "" + System.getProperties().getProperty(dcr("")));

		}
		catch (Throwable t1)
		{
			logger.println(LEVEL_INFO, dcr(""));
		}
		
	}

	static void logInfo( String message )
	{
		log(LEVEL_INFO, message);
	}

	static void logError( String message )
	{
		log(LEVEL_ERROR, message);
	}

	static void emit( String message )
	{
	}
	
	public static void printStackTrace()
	{		
		try 
		{
			throw new Exception( ErrorMessages.DELIBERATE_EXCEPTION );
		} 
		catch (java.lang.Exception ex) 
		{
			StringWriter sw = new StringWriter();
			PrintWriter pw = new PrintWriter(sw);
			ex.printStackTrace(pw);
			pw.flush();

			emit(sw.toString());
		}
	}

	public static void printStackTrace(Throwable e)
	{
		StringWriter sw = new StringWriter();
		PrintWriter pw = new PrintWriter(sw);
		e.printStackTrace(pw);
		pw.flush();

		emit(sw.toString());
	}

	private static synchronized void flushIfDue()
	{
		if (++messageCount >= flushInterval)
		{
			messageCount = 0;
			Log.logImmediately(level, Log.logFileName);
		}
	}


	public static void log( int levelRequest, String message )
	{
		if (Log.logger == null)
			return;

		if (level >= levelRequest)
		{
			if (flushInterval != 0)
				flushIfDue();

			String memoryWatermark = "";
			if (memoryEnabled) memoryWatermark = dcr("") + Runtime.getRuntime().freeMemory() + "";

			logger.println(levelRequest, 
				System.currentTimeMillis() + memoryWatermark
					+ " "
					+ levelPrefixes[levelRequest] + message);
		}

	}

	public static void flush()
	{
		logger.flush();
	}


	static Class	loaderClass, managerClass;

	static Class loaded( String className )
	{
		try
		{
			return Class.forName(className);
		}
		catch (ClassNotFoundException e)
		{ 
			throw new NoClassDefFoundError( e.getMessage() );
		}
	}


	private static String dcr( String defuscatedString )
	{
		char [] decryptBuffer = defuscatedString.toCharArray();
		char andKey = ' ';

		for (int i=0; i<decryptBuffer.length; i++)
		{
			switch (i % 5)
			{
				case 0:
					andKey = '\u0004';
					break;
				case 1:
					andKey = '\u000b';
					break;
				case 2:
					andKey = '\u0034';
					break;
				case 3:
					andKey = '\u006c';
					break;
				default:
					andKey = '\u007b';
			}
			decryptBuffer[i] = (char) (decryptBuffer[i] ^ andKey);
		}
		return new String(decryptBuffer);
	}
}
