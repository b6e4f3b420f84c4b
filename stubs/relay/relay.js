// Local stand-in for a WalletConnect v1 bridge (the bridges named in wc: URIs can't be had): a
// WebSocket server on 127.0.0.1 that relays {topic, type, payload} messages. "sub" subscribes the
// socket to a topic and delivers what was published there while nobody listened; "pub" goes to the
// topic's subscribers, or waits for the first one.
const { WebSocketServer } = require('ws');

const port = Number(process.env.RELAY_PORT || 8700);
const subscribers = new Map(); // topic -> Set of sockets
const waiting = new Map(); // topic -> messages published with no subscriber

const server = new WebSocketServer({ host: '127.0.0.1', port });

server.on('connection', (socket) => {
  socket.on('message', (data) => {
    let message;
    try {
      message = JSON.parse(data.toString());
    } catch (e) {
      return;
    }
    const { topic, type } = message;
    if (typeof topic !== 'string' || !topic) return;
    if (type === 'sub') {
      if (!subscribers.has(topic)) subscribers.set(topic, new Set());
      subscribers.get(topic).add(socket);
      for (const queued of waiting.get(topic) || []) socket.send(queued);
      waiting.delete(topic);
    } else if (type === 'pub') {
      const text = JSON.stringify({ topic, type: 'pub', payload: message.payload });
      const listeners = [...(subscribers.get(topic) || [])].filter((s) => s !== socket && s.readyState === 1);
      if (listeners.length === 0) {
        if (!waiting.has(topic)) waiting.set(topic, []);
        waiting.get(topic).push(text);
      } else {
        listeners.forEach((s) => s.send(text));
      }
    }
  });
  socket.on('close', () => subscribers.forEach((set) => set.delete(socket)));
});

server.on('listening', () => console.log(`relay ready on ws://127.0.0.1:${port}`));
