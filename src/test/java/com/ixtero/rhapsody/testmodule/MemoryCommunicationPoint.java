/*
 * Communication point that pairs RawProtocol with MemoryTransport, so messages are received from
 * an in-memory input stream and sent into a byte buffer. The factory builds a new protocol on each
 * getProtocol call and keeps the latest one. Transport and protocol both expose their state in
 * public fields for tests to drive and inspect. Its metadata, a bidirectional kind with one name
 * in each message property list, is what the registry tests read back.
 */
package com.ixtero.rhapsody.testmodule;

import com.ixtero.rhapsody.message.Message;
import com.ixtero.rhapsody.module.PropertyPublisher;
import com.ixtero.rhapsody.module.PropertySubscriber;
import com.ixtero.rhapsody.module.communicationpoint.AbstractTransport;
import com.ixtero.rhapsody.module.communicationpoint.CommunicationPointConfiguration;
import com.ixtero.rhapsody.module.communicationpoint.CommunicationPointConnection.State;
import com.ixtero.rhapsody.module.communicationpoint.CommunicationPointInfo;
import com.ixtero.rhapsody.module.communicationpoint.ConnectionException;
import com.ixtero.rhapsody.module.communicationpoint.ConnectionFailedException;
import com.ixtero.rhapsody.module.communicationpoint.InitialisableConnection;
import com.ixtero.rhapsody.module.communicationpoint.Protocol;
import com.ixtero.rhapsody.module.communicationpoint.ProtocolFactory;
import com.ixtero.rhapsody.module.communicationpoint.ProtocolTransportCommunicationPoint;
import com.ixtero.rhapsody.module.communicationpoint.SendMessageFailedException;
import com.ixtero.rhapsody.module.communicationpoint.SingleConnectionCommunicationPoint;
import com.ixtero.rhapsody.module.communicationpoint.SupportedMode;
import com.ixtero.rhapsody.module.communicationpoint.TransportConnection;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;

/** A module's communication point: a raw protocol over an in-memory transport. */
public class MemoryCommunicationPoint
		extends ProtocolTransportCommunicationPoint<MemoryCommunicationPoint.RawProtocolFactory, MemoryCommunicationPoint.MemoryTransport>
		implements SingleConnectionCommunicationPoint {

	/**
	 * Each instance gets its own factory and transport, so no buffers or state are shared between
	 * points.
	 */
	public MemoryCommunicationPoint(CommunicationPointInfo info) {
		super(info, new RawProtocolFactory(), new MemoryTransport());
	}

	/** One in-memory connection: what is written is kept, what is read comes from input. */
	public static class MemoryTransport extends AbstractTransport implements TransportConnection {
		/**
		 * Public for tests: sent gathers every byte written, input is replaced to feed bytes to be
		 * read, and state starts connected and is flipped by reconnect and dropConnection.
		 */
		public final ByteArrayOutputStream sent = new ByteArrayOutputStream();
		public ByteArrayInputStream input = new ByteArrayInputStream(new byte[0]);
		public CommunicationPointConfiguration configuration;
		public State state = State.CONNECTED;
		public long timeout;
		public boolean cleanedUp;

		@Override
		public void configure(CommunicationPointConfiguration configuration) {
			this.configuration = configuration;
		}

		@Override
		public String[] getPropertyList() {
			return new String[] { "Host", "", "Retries" };
		}

		@Override
		public TransportConnection getConnection() {
			// The transport is its own single connection.
			return this;
		}

		@Override
		public int getId() {
			return 7;
		}

		@Override
		public State getState() {
			return state;
		}

		@Override
		public void reconnect() {
			state = State.CONNECTED;
		}

		@Override
		public void dropConnection() {
			state = State.DISCONNECTED;
		}

		@Override
		public void finishComms() {
		}

		@Override
		public void cleanup() {
			cleanedUp = true;
		}

		@Override
		public void write(int b) {
			sent.write(b);
		}

		@Override
		public void write(byte[] bytes) {
			sent.writeBytes(bytes);
		}

		@Override
		public void write(byte[] b, int off, int len) {
			sent.write(b, off, len);
		}

		@Override
		public void flush() {
		}

		@Override
		public int available() {
			// Bytes left in input; zero once it is drained, which RawProtocol takes to mean no
			// message.
			return input.available();
		}

		@Override
		public int read() {
			return input.read();
		}

		@Override
		public int read(byte[] b) {
			// Uses the three-argument read because ByteArrayInputStream inherits its one-argument
			// read from InputStream, where it declares IOException.
			return input.read(b, 0, b.length);
		}

		@Override
		public int read(byte[] b, int off, int len) {
			return input.read(b, off, len);
		}

		@Override
		public void setTimeout(long timeoutTime) {
			timeout = timeoutTime;
		}

		@Override
		public String getInetAddress() {
			return "memory";
		}
	}

	public static class RawProtocolFactory implements ProtocolFactory, PropertyPublisher, PropertySubscriber {
		/**
		 * The protocol made by the latest getProtocol call, kept for tests to inspect.
		 */
		public RawProtocol protocol;

		@Override
		public SupportedMode getImplementationKind() {
			return SupportedMode.BIDIRECTIONAL;
		}

		@Override
		public String[] getPropertyList() {
			return new String[] { "Charset", "", "Delimiter", "", "Extra" };
		}

		@Override
		public void configure(CommunicationPointConfiguration configuration) {
		}

		@Override
		public Protocol getProtocol() {
			protocol = new RawProtocol();
			return protocol;
		}

		@Override
		public String[] getPublishedMessageProperties() {
			return new String[] { "Sender" };
		}

		@Override
		public String[] getRequiredMessageProperties() {
			return new String[] { "Receiver" };
		}

		@Override
		public String[] getOptionalMessageProperties() {
			return new String[] { "Priority" };
		}
	}

	/** Each message is the bytes that are available on the connection. */
	public static class RawProtocol implements Protocol, InitialisableConnection {
		/**
		 * Set by initialise and used by both receive and send, so initialise has to be called
		 * before either.
		 */
		private TransportConnection connection;
		public Message initialisedWith;
		/**
		 * Boxed so that null can mean messageProcessed has not been called yet.
		 */
		public Boolean processed;
		public boolean cleanedUp;

		@Override
		public void initialise(TransportConnection connection) {
			this.connection = connection;
		}

		@Override
		public void initialiseConnection(Message message) {
			initialisedWith = message;
		}

		@Override
		public void messageProcessed(boolean processed) {
			this.processed = processed;
		}

		/**
		 * Sizes the buffer to what is available and reads it as one message: with 5 bytes in input
		 * the body gets those 5 bytes and the result is true, and with none the result is false
		 * and the message is left untouched. A failure writing the body becomes
		 * ConnectionFailedException.
		 */
		@Override
		public boolean receiveMessage(Message message) throws ConnectionException {
			byte[] bytes = new byte[connection.available()];
			if (bytes.length == 0) {
				return false;
			}
			connection.read(bytes);
			try (OutputStream out = message.newBody().getOutputStream()) {
				out.write(bytes);
			} catch (IOException e) {
				throw new ConnectionFailedException("receive", e);
			}
			return true;
		}

		@Override
		public void initSend() {
		}

		/**
		 * Writes the whole body in one call; an IOException while reading the body becomes
		 * SendMessageFailedException.
		 */
		@Override
		public void sendMessage(Message message) throws ConnectionException, SendMessageFailedException {
			try {
				connection.write(message.getBody().getInputStream().readAllBytes());
			} catch (IOException e) {
				throw new SendMessageFailedException("send", e);
			}
		}

		@Override
		public void finishSend() {
		}

		@Override
		public void shutdown() {
		}

		@Override
		public void cleanup() {
			cleanedUp = true;
		}
	}
}
