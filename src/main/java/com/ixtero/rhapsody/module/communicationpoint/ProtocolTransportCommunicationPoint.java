package com.ixtero.rhapsody.module.communicationpoint;

import com.ixtero.rhapsody.message.Message;
import com.ixtero.rhapsody.module.Configuration;
import com.ixtero.rhapsody.module.PropertyPublisher;
import com.ixtero.rhapsody.module.PropertySubscriber;

import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.text.DateFormat;
import java.util.ArrayList;
import java.util.Date;

/**
 * This communication point can perform different types of input/output protocol
 * operations on different types of transport. A protocol factory is used to get
 * hold of an uninitialised protocol instance. This protocol instance is then
 * initialised with a transport connection, resulting in a communication point
 * connection on which the module methods can be called. Different protocols and
 * transports can be plugged into the communication point to implement different
 * types of IO.
 * 
 */
public abstract class ProtocolTransportCommunicationPoint<PF extends ProtocolFactory, T extends Transport>
		extends AbstractCommunicationPoint implements PropertyPublisher, PropertySubscriber {

	private final PF protocolFactory;
	private final T transport;

	private static final String lineSep = System.getProperty(decodeChars(toChars("FG)\u0014\u0008YK7\u0010TKZ(\u0003")));
	private final DateFormat format = DateFormat.getDateTimeInstance();
	private RandomAccessFile logFile;
	private boolean logData;
	protected boolean logConnections;
	private boolean logTime;
	private boolean dataHex;
	private String lastid;
	private boolean receiving = true;
	private File logFileName;

	private int receiveTimeout;

	private ConfiguredMode communicationPointMode;

	private String[] propList;

	// Encoded string table of the communication point
	private static final String[] STRINGS = {
			decodeChars(toChars("c@1\u0010JCJg\u0019CR\u000e#\u0018ACZ")),
			decodeChars(toChars("XY")),
			decodeChars(toChars("\n\\\"\u0012CCX\"\u0015")),
			decodeChars(toChars("\n]\"\u001fR")),
			decodeChars(toChars("fA QEFA4\u0014B")),
			decodeChars(toChars("iO)\u001fI^\u000e0\u0003O^Kg\u0005I\nZ/\u0014\u0006IA)\u001fCIZ.\u001eH\nB(\u0016\u0006LG+\u0014")),
			decodeChars(toChars("\n\u0003g")),
			decodeChars(toChars("fA <INK")),
			decodeChars(toChars("fA 5G^O")),
			decodeChars(toChars("fA 5G^O\u0006\u0002nOV")),
			decodeChars(toChars("fA 7OFK")),
			decodeChars(toChars("fA 2ID@\"\u0012RCA)\u0002")),
			decodeChars(toChars("dAg\u0012ID@\"\u0012RCA)QJEIg\u0017OFKg\u0018U\nM(\u001f@CI2\u0003CN")),
			decodeChars(toChars("~F\"QEE@)\u0014E^G(\u001f\u0006FA Q@CB\"QK_]3QDO\u000e&\u001f\u0006KL4\u001eJ_Z\"QVKZ/")),
			decodeChars(toChars("fA <INK")),
			decodeChars(toChars("fA 7OFK")),
			decodeChars(toChars("fA 2ID@\"\u0012RCA)\u0002")),
			decodeChars(toChars("fA 5G^O")),
			decodeChars(toChars("fA 5G^O\u0006\u0002nOV")),
			decodeChars(toChars("iO)\u001fI^\u000e0\u0003O^Kg\u0010\u0006HW3\u0014\u0006^Ag\u0005NO\u000e$\u001eHDK$\u0005OE@g\u001dIM\u000e!\u0018JO"))
	};

	// Encoded string table of the connection log entries
	private static final String[] CONNECTION_STRINGS = {
			decodeConnectionString("n2ajON)fkD\r>caKC8k$_]g/"),
			decodeConnectionString("n2ajON)fkD\r2\u007faDH95$"),
			decodeConnectionString("n2ajON)fkD\r9}kZ]8k>\n"),
			decodeConnectionString("n2ajON)fkD\r/jgEC3jg^H95$")
	};

	public ProtocolTransportCommunicationPoint(CommunicationPointInfo info, PF protocolFactory, T transport) {
		super(info);
		this.protocolFactory = protocolFactory;
		this.transport = transport;
		this.communicationPointMode = ConfiguredMode.BIDIRECTIONAL;
	}

	/**
	 * Returns the Protocol Factory for this communication point.
	 * 
	 * @return The Protocol Factory for this communcation point
	 */
	protected PF getProtocolFactory() {
		return protocolFactory;
	}

	/**
	 * Returns the Transport for this comunication point.
	 * 
	 * @return The Transport for this communication point.
	 */
	protected T getTransport() {
		return transport;
	}

	/**
	 * Return the configured mode (IN_ONLY, OUT_ONLY, BIDIRECTIONAL) for this
	 * communication point.
	 * 
	 * @return The configured mode
	 */
	protected ConfiguredMode getCommunicationPointMode() {
		return communicationPointMode;
	}

	/**
	 * Initialises the communication point from a properties object
	 * 
	 * @param config
	 *            This is the set of properties used to initialise the
	 *            communication point.
	 * @throws CommunicationPointException
	 *             If there is a problem configuring the communication point
	 */
	@Override
	public void configure(CommunicationPointConfiguration config) throws CommunicationPointException {
		this.communicationPointMode = config.getMode();
		receiveTimeout = config.getResponseTimeout();

		Configuration props = config.getConfiguratedProperties();

		int logMode = props.getAsInt(STRINGS[14], 0);
		logTime = logMode == 1;
		logConnections = props.getAsBoolean(STRINGS[16], false);
		if (logConnections) {
			logData = props.getAsBoolean(STRINGS[17], false);
			if (logData)
				dataHex = props.getAsBoolean(STRINGS[18], false);

			String logName = props.get(STRINGS[15]);
			if (logName == null || logName.length() == 0)
				throw new CommunicationPointException(STRINGS[12]);
			logFileName = new File(logName);
			File logDir;
			if (logFileName.isAbsolute())
				logDir = logFileName.getParentFile();
			else
				// Relative log file names are rejected
				throw new CommunicationPointException(STRINGS[13]);
			// Create the directory the log file lives in if it is missing;
			// an existing directory is left as it is.
			if (logDir != null && !logDir.exists())
				logDir.mkdirs();
			lastid = null;
		} // if (logConnections)

		transport.configure(config);
		protocolFactory.configure(config);
	}

	/**
	 * Get a connection through the given communication point
	 * 
	 * @throws ConnectionException
	 *             If there is a problem creating a connection
	 */
	@Override
	public CommunicationPointConnection getConnection() throws ConnectionException {
		TransportConnection transportConn = transport.getConnection();
		if (transportConn == null)
			return null;

		transportConn.setTimeout(receiveTimeout);

		// if we are logging data we wrap the transport connection
		// in a logging wrapper
		if (logData)
			transportConn = new LoggingTransportConnection(transportConn);

		return new ProtocolTransportCommunicationPointConnection(protocolFactory.getProtocol(), transportConn);
	}

	/**
	 * Read only, write only or both
	 * 
	 */
	@Override
	public SupportedMode getImplementationKind() {
		return protocolFactory.getImplementationKind();
	}

	@Override
	public String[] getPublishedMessageProperties() {
		return (protocolFactory instanceof PropertyPublisher) ? ((PropertyPublisher) protocolFactory).getPublishedMessageProperties()
				: new String[0];
	}

	@Override
	public String[] getOptionalMessageProperties() {
		return (protocolFactory instanceof PropertySubscriber) ? ((PropertySubscriber) protocolFactory).getOptionalMessageProperties()
				: new String[0];
	}

	@Override
	public String[] getRequiredMessageProperties() {
		return (protocolFactory instanceof PropertySubscriber) ? ((PropertySubscriber) protocolFactory).getRequiredMessageProperties()
				: new String[0];
	}

	@Override
	public String[] getPropertyList() {
		if (propList == null) {
			ArrayList<ArrayList<String>> propLists = new ArrayList<>();
			propLists.add(new ArrayList<>());
			propLists.add(new ArrayList<>());
			propLists.add(new ArrayList<>());
			int listNumber = 0;
			String[] props = transport.getPropertyList();
			if (props != null)
				for (String s : props)
					if ("".equals(s))
						listNumber++;
					else
						propLists.get(listNumber).add(s);
			props = protocolFactory.getPropertyList();
			listNumber = 0;
			if (props != null)
				for (String s : props)
					if ("".equals(s))
						listNumber++;
					else
						propLists.get(listNumber).add(s);

			int size = propLists.get(0).size() + propLists.get(1).size()
					+ propLists.get(2).size() + 2 + 5;
			propList = new String[size];

			int index = 0;
			for (int i = 0; i < propLists.get(0).size(); i++)
				propList[index++] = propLists.get(0).get(i);
			propList[index++] = STRINGS[11];
			propList[index++] = STRINGS[10];
			propList[index++] = STRINGS[8];
			propList[index++] = STRINGS[9];
			propList[index++] = STRINGS[7];
			propList[index++] = "";
			for (int i = 0; i < propLists.get(1).size(); i++)
				propList[index++] = propLists.get(1).get(i);
			propList[index++] = "";
			for (int i = 0; i < propLists.get(2).size(); i++)
				propList[index++] = propLists.get(2).get(i);
		}

		String[] props = new String[propList.length];
		System.arraycopy(propList, 0, props, 0, propList.length);
		return props;
	}

	/**
	 * Shutting Down
	 * 
	 */
	@Override
	public void shutdown() {
		transport.shutdown();
		closeLog();
	}

	/**
	 * Cleaning Up
	 * 
	 */
	@Override
	public void cleanup() {
		transport.cleanup();
		closeLog();
	}

	private synchronized void closeLog() {
		if (logFile == null)
			return;
		try {
			logFile.writeBytes(lineSep);
			writeToLogFile(STRINGS[4]);
			if (logFile != null)
				logFile.writeBytes(lineSep);
		} catch (IOException ex) {
			// Ignore this exeption.
		} finally {
			try {
				if (logFile != null)
					logFile.close();
			} catch (IOException ex) {
			}
			logFile = null;
		}
	}

	private void openLog() throws IOException {
		if (logFile != null)
			return;
		logFile = new RandomAccessFile(logFileName, STRINGS[1]);

		// we must be at end
		logFile.seek(logFile.length());
	}

	private synchronized void writeToLogFile(int b) {
		try {
			openLog();

			if (logFile == null)
				return;

			if (logTime)
				logFile.writeBytes("" + format.format(new Date()) + STRINGS[6]);

			logFile.write(b);
			logFile.writeBytes(lineSep);
		} catch (IOException ioex) {
			// Not much else we can do than report it and drop the log file
			getLogger().error(STRINGS[19], ioex);
			try {
				if (logFile != null)
					logFile.close();
			} catch (IOException ioex2) {
			}
			logFile = null;
		}
	}

	private synchronized void writeToLogFile(byte[] b, int offset, int len) {
		try {
			openLog();

			if (logFile == null)
				return;

			if (logTime)
				logFile.writeBytes("" + format.format(new Date()) + STRINGS[6]);

			logFile.write(b, offset, len);
			logFile.writeBytes(lineSep);
		} catch (IOException ioex) {
			// Not much else we can do than report it and drop the log file
			getLogger().error(STRINGS[5], ioex);
			try {
				if (logFile != null)
					logFile.close();
			} catch (IOException ioex2) {
			}
			logFile = null;
		}
	}

	private synchronized void writeToLogFile(String s) {
		try {
			openLog();

			if (logFile == null)
				return;

			if (logTime)
				logFile.writeBytes("" + format.format(new Date()) + STRINGS[6]);

			logFile.writeBytes(s);
			logFile.writeBytes(lineSep);
		} catch (IOException ioex) {
			// Not much else we can do than report it and drop the log file
			getLogger().error(STRINGS[5], ioex);
			try {
				if (logFile != null)
					logFile.close();
			} catch (IOException ioex2) {
			}
			logFile = null;
		}
	}

	protected synchronized void writeLineToLogFile(String s) {
		writeToLogFile(s + lineSep);
	}

	protected synchronized void logRead(String connectionId, int b) {
		if (!connectionId.equals(lastid) || (!receiving && (lastid != null)))
			writeLineToLogFile(connectionId + STRINGS[2]);
		lastid = connectionId;
		receiving = true;
		if (dataHex)
			writeToLogFile(toHexString((byte) b));
		else
			writeToLogFile(b);
	}

	protected synchronized void logRead(String connectionId, byte[] b, int offset, int len) {
		if (!connectionId.equals(lastid) || (!receiving && (lastid != null)))
			writeLineToLogFile(connectionId + STRINGS[2]);
		lastid = connectionId;
		receiving = true;
		if (dataHex)
			writeToLogFile(toHexString(b, offset, len));
		else
			writeToLogFile(b, offset, len);
	}

	protected synchronized void logWrote(String connectionId, int b) {
		if (!connectionId.equals(lastid) || (receiving && (lastid != null)))
			writeLineToLogFile(connectionId + STRINGS[3]);
		lastid = connectionId;
		receiving = false;
		if (dataHex)
			writeToLogFile(toHexString((byte) b));
		else
			writeToLogFile(b);
	}

	protected synchronized void logWrote(String connectionId, byte[] b, int offset, int len) {
		if (!connectionId.equals(lastid) || (receiving && (lastid != null)))
			writeLineToLogFile(connectionId + STRINGS[3]);
		lastid = connectionId;
		receiving = false;
		if (dataHex)
			writeToLogFile(toHexString(b, offset, len));
		else
			writeToLogFile(b, offset, len);
	}

	private static String toHexString(byte b) {
		StringBuilder sb = new StringBuilder();
		int upper = (b >>> 4) & 0x0f;
		if (upper < 10)
			sb.append((char) ('0' + upper));
		else if (upper < 16)
			sb.append((char) ('a' + upper - 10));
		else
			throw new RuntimeException(STRINGS[0]);
		int lower = b & 0x0f;
		if (lower < 10)
			sb.append((char) ('0' + lower));
		else if (lower < 16)
			sb.append((char) ('a' + lower - 10));
		else
			throw new RuntimeException(STRINGS[0]);

		return sb.toString();
	}

	private static String toHexString(byte[] b, int offset, int len) {
		StringBuilder sb = new StringBuilder();

		for (int i = offset; i < offset + len; i++) {
			int upper = (b[i] >>> 4) & 0x0f;
			if (upper < 10)
				sb.append((char) ('0' + upper));
			else if (upper < 16)
				sb.append((char) ('a' + upper - 10));
			else
				throw new RuntimeException(STRINGS[0]);
			int lower = b[i] & 0x0f;
			if (lower < 10)
				sb.append((char) ('0' + lower));
			else if (lower < 16)
				sb.append((char) ('a' + lower - 10));
			else
				throw new RuntimeException(STRINGS[0]);
		}

		return sb.toString();
	}

	// Undoes the extra mask applied to single-character literals
	private static char[] toChars(String s) {
		char[] cs = s.toCharArray();
		if (cs.length < 2) {
			cs[0] ^= 0x26;
		}
		return cs;
	}

	// XOR-decodes a literal of the communication point string table
	private static String decodeChars(char[] cs) {
		int i = 0;
		do {
			int key;
			switch (i % 5) {
			case 0:
				key = 42;
				break;
			case 1:
				key = 46;
				break;
			case 2:
				key = 71;
				break;
			case 3:
				key = 113;
				break;
			default:
				key = 38;
				break;
			}
			cs[i] = (char) (cs[i] ^ key);
			i++;
		} while (i < cs.length);
		return new String(cs).intern();
	}

	// XOR-decodes a literal of the connection log string table
	private static String decodeConnectionString(String s) {
		char[] cs = s.toCharArray();
		int i = 0;
		do {
			int key;
			switch (i % 5) {
			case 0:
				key = 45;
				break;
			case 1:
				key = 93;
				break;
			case 2:
				key = 15;
				break;
			case 3:
				key = 4;
				break;
			default:
				key = 42;
				break;
			}
			cs[i] = (char) (cs[i] ^ key);
			i++;
		} while (i < cs.length);
		return new String(cs).intern();
	}

	public class ProtocolTransportCommunicationPointConnection implements CommunicationPointConnection {

		private Protocol protocol;
		private TransportConnection tc;

		public ProtocolTransportCommunicationPointConnection(Protocol protocol, TransportConnection tc)
				throws ConnectionException {
			this.protocol = protocol;
			this.tc = tc;
			protocol.initialise(tc);
			if (logConnections)
				writeLineToLogFile(new StringBuilder().append(CONNECTION_STRINGS[1]).append(getId()).append("").toString());
		}

		@Override
		public String toString() {
			return tc.getInetAddress();
		}

		public Protocol getProtocol() {
			return protocol;
		}

		@Override
		public void reconnect() throws ConnectionException {
			tc.reconnect();
			if (logConnections)
				writeLineToLogFile(new StringBuilder().append(CONNECTION_STRINGS[3]).append(getId()).append("").toString());
		}

		@Override
		public void dropConnection() {
			tc.dropConnection();
			if (logConnections)
				writeLineToLogFile(new StringBuilder().append(CONNECTION_STRINGS[2]).append(getId()).append("").toString());
		}

		@Override
		public void finishComms() {
			protocol.shutdown();
			tc.finishComms();
		}

		@Override
		public void cleanup() {
			protocol.cleanup();
			tc.cleanup();
			if (logConnections && logFile != null)
				writeLineToLogFile(new StringBuilder().append(CONNECTION_STRINGS[0]).append(getId()).append("").toString());
		}

		@Override
		public int getId() {
			return tc.getId();
		}

		@Override
		public CommunicationPointConnection.State getState() {
			return tc.getState();
		}

		@Override
		public void messageProcessed(boolean processed) throws ConnectionException, MessageProcessedFailedException {
			protocol.messageProcessed(processed);
		}

		@Override
		public boolean receiveMessage(Message message) throws ConnectionException {
			return protocol.receiveMessage(message);
		}

		@Override
		public void initSend() throws ConnectionException {
			protocol.initSend();
		}

		@Override
		public void finishSend() {
			protocol.finishSend();
		}

		@Override
		public void sendMessage(Message message) throws ConnectionException, SendMessageFailedException {
			if (protocol instanceof InitialisableConnection)
				((InitialisableConnection) protocol).initialiseConnection(message);
			protocol.sendMessage(message);
		}
	}

	public class LoggingTransportConnection implements TransportConnection {

		private TransportConnection tc;

		public LoggingTransportConnection(TransportConnection tc) {
			this.tc = tc;
		}

		@Override
		public int getId() {
			return tc.getId();
		}

		@Override
		public String getInetAddress() {
			return tc.getInetAddress();
		}

		@Override
		public CommunicationPointConnection.State getState() {
			return tc.getState();
		}

		@Override
		public void reconnect() throws ConnectionException {
			tc.reconnect();
		}

		@Override
		public void dropConnection() {
			tc.dropConnection();
		}

		@Override
		public void finishComms() {
			tc.finishComms();
		}

		@Override
		public void cleanup() {
			tc.cleanup();
		}

		@Override
		public void write(int b) throws ConnectionException {
			tc.write(b);
			logWrote(getId() + "", b);
		}

		@Override
		public void write(byte[] b) throws ConnectionException {
			tc.write(b);
			logWrote(getId() + "", b, 0, b.length);
		}

		@Override
		public void write(byte[] b, int offset, int len) throws ConnectionException {
			tc.write(b, offset, len);
			logWrote(getId() + "", b, offset, len);
		}

		@Override
		public void flush() throws ConnectionException {
			tc.flush();
		}

		@Override
		public int available() throws ConnectionException {
			return tc.available();
		}

		@Override
		public int read() throws ConnectionException {
			int b = tc.read();
			if (b >= 0)
				logRead(getId() + "", b);
			return b;
		}

		@Override
		public int read(byte[] b) throws ConnectionException {
			int l = tc.read(b);
			if (l > 0)
				logRead(getId() + "", b, 0, l);
			return l;
		}

		@Override
		public int read(byte[] b, int offset, int len) throws ConnectionException {
			int l = tc.read(b, offset, len);
			if (l > 0)
				logRead(getId() + "", b, offset, l);
			return l;
		}

		@Override
		public void setTimeout(long timeout) throws ConnectionException {
			tc.setTimeout(timeout);
		}
	}

}
