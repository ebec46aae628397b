// Stand-in for the rides API and socket server: the REST API the customer app calls
// (network/ApplicationApi.kt) and the socket.io server it joins (network/socket/SocketManager.kt),
// plus a few /stub/ endpoints that play the driver app and the push service.
//
// Everything lives in memory and is lost on restart. Plain node http plus the socket.io package.
// Start: `npm ci && node server.js` in this folder (PORT defaults to 3000, HOST to 127.0.0.1).
// SMS and reset codes are printed to the log, standing in for the SMS gateway.

'use strict';

const http = require('http');
const crypto = require('crypto');
const zlib = require('zlib');
const { Server } = require('socket.io');

const PORT = Number(process.env.PORT || 3000);
const HOST = process.env.HOST || '127.0.0.1';
const TOKEN_TTL_SECONDS = 24 * 60 * 60;
const CODE_TTL_MS = 5 * 60 * 1000;         // SMS and reset codes live 5 minutes
const NEARBY_RADIUS_KM = 5;
const AVERAGE_SPEED_KMH = 25;              // city traffic, used for durations
const MAX_UPLOAD_BYTES = 10 * 1024 * 1024;
const ACTIVE_RIDE = [2, 5, 6];             // accepted, arriving, started
const STATUS = { REQUESTING: 1, ACCEPTED: 2, CANCELED_BY_RIDER: 4, ARRIVING: 5, STARTED: 6, COMPLETED: 7, CANCELED_BY_DRIVER: 8 };

// ---------------------------------------------------------------------------------------------
// Errors: every error is the app's ErrorModel {statusCode, message, errorCode, name, stack}
// with the same HTTP status. errorCode values come from the app's enums/ServerErrorCode.kt.

const ERROR_NAMES = { 400: 'BadRequest', 401: 'Unauthorized', 404: 'NotFound', 409: 'Conflict', 413: 'PayloadTooLarge', 500: 'InternalServerError' };

class ApiError extends Error {
  constructor(statusCode, message, errorCode) {
    super(message);
    this.statusCode = statusCode;
    this.errorCode = errorCode === undefined ? statusCode : errorCode;
  }
}
const badRequest = (message, code) => new ApiError(400, message, code);
const unauthorized = (message, code) => new ApiError(401, message, code);
const notFound = (message, code) => new ApiError(404, message, code === undefined ? 404 : code);
const conflict = (message, code) => new ApiError(409, message, code);

function errorBody(err) {
  return {
    statusCode: err.statusCode,
    message: err.message,
    errorCode: err.errorCode,
    name: ERROR_NAMES[err.statusCode] || 'Error',
    stack: '',
  };
}

// ---------------------------------------------------------------------------------------------
// Small helpers

const now = () => new Date().toISOString();          // "2020-01-05T13:04:09.000Z", as ConvertUtils parses
const randomToken = () => crypto.randomBytes(24).toString('hex');
const randomCode = () => String(crypto.randomInt(0, 10000)).padStart(4, '0'); // ConfirmationCodeEditText shows 4
const isBlank = (v) => v === undefined || v === null || String(v).trim() === '';

function requireFields(body, names) {
  const missing = names.filter((n) => isBlank(body[n]));
  if (missing.length) throw badRequest(`Missing field(s): ${missing.join(', ')}`);
}

// Parses a coordinate sent as a number or as Double.toString text (which may use an exponent).
function coordinate(value, name, max) {
  if (isBlank(value)) throw badRequest(`Missing field: ${name}`);
  const n = Number(String(value).trim());
  if (!Number.isFinite(n) || Math.abs(n) > max) throw badRequest(`Invalid coordinate: ${name}`, -247);
  return n;
}
const latitude = (v, name) => coordinate(v, name, 90);
const longitude = (v, name) => coordinate(v, name, 180);

function haversineKm(lat1, lng1, lat2, lng2) {
  const rad = Math.PI / 180;
  const dLat = (lat2 - lat1) * rad;
  const dLng = (lng2 - lng1) * rad;
  const a = Math.sin(dLat / 2) ** 2 + Math.cos(lat1 * rad) * Math.cos(lat2 * rad) * Math.sin(dLng / 2) ** 2;
  return 6371 * 2 * Math.atan2(Math.sqrt(a), Math.sqrt(1 - a));
}

function bearingDeg(lat1, lng1, lat2, lng2) {
  const rad = Math.PI / 180;
  const y = Math.sin((lng2 - lng1) * rad) * Math.cos(lat2 * rad);
  const x = Math.cos(lat1 * rad) * Math.sin(lat2 * rad) - Math.sin(lat1 * rad) * Math.cos(lat2 * rad) * Math.cos((lng2 - lng1) * rad);
  return (Math.atan2(y, x) / rad + 360) % 360;
}

// Google's encoded polyline algorithm (what the app's PolyUtil.decode reads).
function encodePolyline(points) {
  let out = '';
  let prevLat = 0;
  let prevLng = 0;
  const encodeValue = (v) => {
    let s = v < 0 ? ~(v << 1) : v << 1;
    let chunk = '';
    while (s >= 0x20) {
      chunk += String.fromCharCode((0x20 | (s & 0x1f)) + 63);
      s >>= 5;
    }
    return chunk + String.fromCharCode(s + 63);
  };
  for (const [lat, lng] of points) {
    const la = Math.round(lat * 1e5);
    const ln = Math.round(lng * 1e5);
    out += encodeValue(la - prevLat) + encodeValue(ln - prevLng);
    prevLat = la;
    prevLng = ln;
  }
  return out;
}

// The straight segment between two points, cut into about one point per km (2 to 11 points).
function straightRoute(lat1, lng1, lat2, lng2) {
  const steps = Math.min(10, Math.max(1, Math.ceil(haversineKm(lat1, lng1, lat2, lng2))));
  const points = [];
  for (let i = 0; i <= steps; i++) points.push([lat1 + ((lat2 - lat1) * i) / steps, lng1 + ((lng2 - lng1) * i) / steps]);
  return points;
}

// Splits a full phone number into the app's {countryCode, phoneNumber, regionCode}.
// Longest matching calling code wins; a leading 0 of the national part is dropped, so
// "+855012345678" and "+85512345678" are the same number.
const CALLING_CODES = {
  '+855': 'KH', '+856': 'LA', '+84': 'VN', '+66': 'TH', '+95': 'MM', '+65': 'SG', '+60': 'MY', '+62': 'ID',
  '+63': 'PH', '+86': 'CN', '+852': 'HK', '+886': 'TW', '+81': 'JP', '+82': 'KR', '+91': 'IN', '+61': 'AU',
  '+64': 'NZ', '+44': 'GB', '+33': 'FR', '+49': 'DE', '+7': 'RU', '+1': 'US',
};
function parsePhone(raw) {
  if (isBlank(raw)) return null;
  const compact = String(raw).replace(/[\s\-().]/g, '');
  if (!/^\+\d{6,15}$/.test(compact)) return null;
  const code = Object.keys(CALLING_CODES).sort((a, b) => b.length - a.length).find((c) => compact.startsWith(c));
  if (!code) return null;
  const national = compact.slice(code.length).replace(/^0+/, '');
  if (national.length < 5) return null;
  return { countryCode: code, phoneNumber: national, regionCode: CALLING_CODES[code], full: code + national };
}
function requirePhone(raw, field) {
  if (isBlank(raw)) throw badRequest(`Missing field: ${field}`);
  const phone = parsePhone(raw);
  if (!phone) throw badRequest(`Invalid phone number: ${raw}`, -260);
  return phone;
}

// Paging shared by the booking list and the notification list.
function page(items, query) {
  const limit = isBlank(query.limit) ? 15 : Number(query.limit);
  const offset = isBlank(query.offset) ? 0 : Number(query.offset);
  if (!Number.isInteger(limit) || limit < 1 || limit > 100) throw badRequest('limit must be an integer from 1 to 100');
  if (!Number.isInteger(offset) || offset < 0) throw badRequest('offset must be a non-negative integer');
  const data = items.slice(offset, offset + limit);
  return { data, total: items.length, count: data.length, offset, limit, hasNext: offset + data.length < items.length };
}

// A solid-colour 48x48 PNG, so icon and photo urls point at real images.
function solidPng(r, g, b) {
  const size = 48;
  const crcTable = Array.from({ length: 256 }, (_, n) => {
    let c = n;
    for (let k = 0; k < 8; k++) c = c & 1 ? 0xedb88320 ^ (c >>> 1) : c >>> 1;
    return c >>> 0;
  });
  const crc = (buf) => {
    let c = 0xffffffff;
    for (const byte of buf) c = crcTable[(c ^ byte) & 0xff] ^ (c >>> 8);
    return (c ^ 0xffffffff) >>> 0;
  };
  const chunk = (type, data) => {
    const len = Buffer.alloc(4);
    len.writeUInt32BE(data.length);
    const body = Buffer.concat([Buffer.from(type), data]);
    const sum = Buffer.alloc(4);
    sum.writeUInt32BE(crc(body));
    return Buffer.concat([len, body, sum]);
  };
  const header = Buffer.alloc(13);
  header.writeUInt32BE(size, 0);
  header.writeUInt32BE(size, 4);
  header.set([8, 2, 0, 0, 0], 8); // 8-bit RGB
  const row = Buffer.concat([Buffer.from([0]), Buffer.alloc(size * 3).map((_, i) => [r, g, b][i % 3])]);
  const pixels = zlib.deflateSync(Buffer.concat(Array(size).fill(row)));
  return Buffer.concat([Buffer.from([0x89, 0x50, 0x4e, 0x47, 0x0d, 0x0a, 0x1a, 0x0a]), chunk('IHDR', header), chunk('IDAT', pixels), chunk('IEND', Buffer.alloc(0))]);
}

// ---------------------------------------------------------------------------------------------
// Seed data

const vehicleCategories = [
  { id: 1, name: 'Tuk Tuk', baseFare: '3000', pricePerKm: '1500', colour: [242, 153, 0] },
  { id: 2, name: 'Car', baseFare: '5000', pricePerKm: '2500', colour: [33, 150, 243] },
  { id: 3, name: 'SUV', baseFare: '8000', pricePerKm: '3500', colour: [76, 175, 80] },
];

// Known places in Phnom Penh; address detail answers the nearest one.
const places = [
  ['Royal Palace', 11.5637, 104.9310], ['Independence Monument', 11.5564, 104.9282],
  ['Central Market (Phsar Thmei)', 11.5696, 104.9210], ['Wat Phnom', 11.5762, 104.9230],
  ['Russian Market (Tuol Tom Poung)', 11.5430, 104.9170], ['AEON Mall Phnom Penh', 11.5503, 104.9333],
  ['Phnom Penh International Airport', 11.5466, 104.8441], ['Olympic Stadium', 11.5587, 104.9115],
  ['Tuol Sleng Genocide Museum', 11.5493, 104.9178], ['Night Market', 11.5747, 104.9260],
  ['NagaWorld', 11.5520, 104.9375], ['AEON Mall Sen Sok City', 11.6020, 104.8875],
  ['Chroy Changvar Bridge', 11.5853, 104.9270], ['Koh Pich (Diamond Island)', 11.5390, 104.9380],
  ['Phnom Penh Railway Station', 11.5722, 104.9163], ['Orussey Market', 11.5651, 104.9166],
  ['Boeung Keng Kang', 11.5530, 104.9250], ['Riverside (Sisowath Quay)', 11.5680, 104.9300],
].map(([name, lat, lng]) => ({ name, latitude: lat, longitude: lng }));

const drivers = [
  [1, 'Sok Dara', 1, 'Bajaj RE Tuk Tuk', '1A-0001', 11.5650, 104.9280],
  [2, 'Chan Vuthy', 1, 'Bajaj RE Tuk Tuk', '1A-0002', 11.5580, 104.9190],
  [3, 'Keo Sophea', 2, 'Toyota Prius', '2B-1234', 11.5700, 104.9230],
  [4, 'Heng Rithy', 2, 'Toyota Camry', '2C-5678', 11.5520, 104.9320],
  [5, 'Lim Sreymom', 2, 'Honda Fit', '2D-2468', 11.5450, 104.9150],
  [6, 'Meas Bora', 3, 'Toyota Highlander', '2E-1357', 11.5600, 104.9100],
  [7, 'Phan Sokha', 3, 'Lexus RX 300', '2F-9999', 11.5750, 104.9270],
  [8, 'Ouk Pisey', 2, 'Toyota Prius', '2G-4321', 11.6000, 104.8900],
].map(([id, name, categoryId, model, plateNumber, lat, lng]) => ({
  id, name, vehicleCategoryId: categoryId, model, plateNumber,
  driverNo: `D${String(id).padStart(4, '0')}`,
  phone: { countryCode: '+855', phoneNumber: `1200000${id}`, regionCode: 'KH' },
  lastLatitude: lat, lastLongitude: lng, lastBearing: (id * 45) % 360,
}));

const images = new Map(); // static path -> png bytes
for (const c of vehicleCategories) images.set(`/static/vehicles/${c.id}.png`, solidPng(...c.colour));
for (const d of drivers) images.set(`/static/drivers/${d.id}.png`, solidPng(90 + d.id * 15, 90, 160 - d.id * 10));

// ---------------------------------------------------------------------------------------------
// In-memory state

const users = new Map();         // id (number) -> user
const usersByPhone = new Map();  // full phone "+85512345678" -> user
const tokens = new Map();        // bearer token -> {userId, expiresAt}
const smsCodes = new Map();      // full phone -> sms verification record
const resetCodes = new Map();    // full phone -> {code, expiresAt}
const bookings = new Map();      // id (string) -> booking
const events = new Map();        // user id -> [notification], newest first
const ratings = new Map();       // booking id -> rating
const uploads = new Map();       // file name -> {contentType, bytes}
let nextUserId = 1;
let nextBookingId = 1;
let nextSmsId = 1;
let nextRatingId = 1;

function createUser({ phone, password, firstName, lastName, emailAddress, profileImageUrl }) {
  const stamp = now();
  const user = {
    id: nextUserId++, phone, password,
    firstName: firstName || null, lastName: lastName || null,
    emailAddress: emailAddress || null, profileImageUrl: profileImageUrl || null,
    createdAt: stamp, updatedAt: stamp,
  };
  users.set(user.id, user);
  usersByPhone.set(phone.full, user);
  return user;
}

// One demo account, so the app can log in without signing up first.
createUser({ phone: parsePhone('+85599000000'), password: 'Demo@123', firstName: 'Demo', lastName: 'Rider' });

function issueToken(user) {
  const token = randomToken();
  tokens.set(token, { userId: user.id, expiresAt: Date.now() + TOKEN_TTL_SECONDS * 1000 });
  return token;
}

// Returns the user behind "Authorization: Bearer <token>", or throws 401.
function authenticate(req) {
  const match = /Bearer\s+([A-Za-z0-9]+)/.exec(req.headers.authorization || '');
  if (!match) throw unauthorized('Missing bearer token', -108);
  const entry = tokens.get(match[1]);
  if (!entry || entry.expiresAt < Date.now() || !users.has(entry.userId)) {
    tokens.delete(match[1]);
    throw unauthorized('Invalid or expired token', -108);
  }
  req.token = match[1];
  return users.get(entry.userId);
}

function accountJson(user, token, type) {
  // Fits both AccountModel (login) and SignupModel (signup).
  return { accessToken: token, expiresIn: String(TOKEN_TTL_SECONDS), userId: user.id, type: type || '1', extraFields: {} };
}

function profileJson(user) {
  return {
    id: String(user.id),
    username: user.phone.full,
    firstName: user.firstName,
    lastName: user.lastName,
    emailAddress: user.emailAddress,
    profileImageUrl: user.profileImageUrl,
    createdAt: user.createdAt,
    updatedAt: user.updatedAt,
    createdBy: String(user.id),
    phoneNumber: { countryCode: user.phone.countryCode, phoneNumber: user.phone.phoneNumber, regionCode: user.phone.regionCode },
  };
}

// The auth record shape of ForgottPasswordModel.
function authRecordJson(user, reset) {
  return {
    id: String(user.id), createdAt: user.createdAt, updatedAt: user.updatedAt, createdBy: String(user.id), updatedBy: String(user.id),
    state: '1', version: '1',
    clientId: { countryCode: user.phone.countryCode, phoneNumber: user.phone.phoneNumber, regionCode: user.phone.regionCode },
    username: user.phone.full, emailAddress: user.emailAddress,
    resetPasswordToken: reset ? reset.code : null,
    resetPasswordTokenExpiresTime: reset ? new Date(reset.expiresAt).toISOString() : null,
    isSystem: 'false', lastLoginAt: user.lastLoginAt || null, loginType: '1', type: '1',
    socialProvider: null, socialProviderUserId: null, isEmailVerify: 'false',
    lastLatitude: null, lastLongitude: null, lastBearing: null, online: 'false', lastNotificationRequestTime: null,
  };
}

function smsJson(record) {
  // The code itself is not returned: it goes "by SMS", i.e. to the log and GET /stub/sms.
  return {
    id: String(record.id), phoneNumber: record.phone, verificationCode: null,
    lastSentDate: record.lastSentDate, createdBy: null, expiresAt: new Date(record.expiresAt).toISOString(),
    createdAt: record.createdAt, updatedAt: record.updatedAt, version: String(record.version),
  };
}

function categoryJson(c, base) {
  return { id: c.id, name: c.name, baseFare: c.baseFare, pricePerKm: c.pricePerKm, imageUrl: `${base}/static/vehicles/${c.id}.png` };
}

function findCategory(id) {
  if (isBlank(id)) throw badRequest('Missing field: vehicleCategoryId');
  const category = vehicleCategories.find((c) => String(c.id) === String(id).trim());
  if (!category) throw notFound(`Unknown vehicle category: ${id}`);
  return category;
}

function nearestPlace(lat, lng) {
  let best = null;
  for (const p of places) {
    const d = haversineKm(lat, lng, p.latitude, p.longitude);
    if (!best || d < best.d) best = { p, d };
  }
  return best.p;
}

// Distance, duration and price between two points for a category.
function estimate(pickup, dropoff, category) {
  const km = haversineKm(pickup.lat, pickup.lng, dropoff.lat, dropoff.lng);
  const minutes = Math.max(1, Math.ceil((km / AVERAGE_SPEED_KMH) * 60));
  const raw = Number(category.baseFare) + Number(category.pricePerKm) * km;
  const price = Math.ceil(raw / 100) * 100; // riel, rounded up to 100
  return { km, distance: km.toFixed(2), duration: String(minutes), price: String(price) };
}

function driverJson(d, base) {
  return {
    id: String(d.id), driverNo: d.driverNo, firstName: d.name.split(' ')[0], lastName: d.name.split(' ').slice(1).join(' '),
    vehicle: { model: d.model, plateNumber: d.plateNumber, vehicleCategoryId: String(d.vehicleCategoryId) },
    profile: { firstName: d.name.split(' ')[0], lastName: d.name.split(' ').slice(1).join(' '), profileImageUrl: `${base}/static/drivers/${d.id}.png` },
    clientId: { ...d.phone },
    lastLatitude: d.lastLatitude, lastLongitude: d.lastLongitude, lastBearing: d.lastBearing,
  };
}

// BaseBookingModel as the app reads it.
function bookingJson(b, base) {
  const driver = b.driverId ? drivers.find((d) => d.id === b.driverId) : null;
  return {
    id: b.id, bookingNo: b.bookingNo, status: b.status, userId: String(b.userId),
    pickupAddress: b.pickupAddress, dropoffAddress: b.dropoffAddress,
    pickupLatitude: b.pickupLatitude, pickupLongitude: b.pickupLongitude,
    dropoffLatitude: b.dropoffLatitude, dropoffLongitude: b.dropoffLongitude,
    price: b.price, distance: b.distance, duration: b.duration, vehicleCategoryId: b.vehicleCategoryId,
    createdAt: b.createdAt, acceptedAt: b.acceptedAt, arrivedAt: b.arrivedAt, startedAt: b.startedAt,
    completedAt: b.completedAt, cancelledAt: b.cancelledAt, cancelReason: b.cancelReason,
    driver: driver ? driverJson(driver, base) : null,
  };
}

const STATUS_TEXT = {
  1: ['bookingRequest::requesting', 'Booking requested', 'Looking for a driver'],
  2: ['bookingRequest::accepted', 'Driver accepted', 'A driver accepted your booking'],
  4: ['bookingRequest::cancelledByRider', 'Booking cancelled', 'You cancelled your booking'],
  5: ['bookingRequest::arriving', 'Driver arriving', 'Your driver is arriving at the pickup'],
  6: ['bookingRequest::started', 'Ride started', 'Your ride has started'],
  7: ['bookingRequest::completed', 'Ride completed', 'You have arrived. Thank you for riding'],
  8: ['bookingRequest::cancelledByDriver', 'Booking cancelled by driver', 'The driver cancelled your booking'],
};

// Records a booking event in the customer's notification list.
function addEvent(b) {
  const [type, title, message] = STATUS_TEXT[b.status];
  const driver = b.driverId ? drivers.find((d) => d.id === b.driverId) : null;
  const list = events.get(b.userId) || [];
  list.unshift({
    title, subTitle: `Booking ${b.bookingNo}`,
    message: driver && [2, 5].includes(b.status) ? `${message}: ${driver.name}, ${driver.model} ${driver.plateNumber}` : message,
    createdAt: now(), type, bookingId: b.id, status: b.status,
  });
  events.set(b.userId, list);
}

function userBooking(user, id) {
  const b = bookings.get(String(id));
  if (!b || b.userId !== user.id) throw notFound(`Unknown booking: ${id}`);
  return b;
}

// ---------------------------------------------------------------------------------------------
// HTTP plumbing: body parsing (JSON, form, multipart), JSON replies, a tiny router

function readBody(req, limit) {
  return new Promise((resolve, reject) => {
    const chunks = [];
    let size = 0;
    req.on('data', (c) => {
      size += c.length;
      if (size <= limit) chunks.push(c); // past the limit the rest is read and dropped
    });
    req.on('end', () => (size > limit ? reject(new ApiError(413, 'Request body too large', 413)) : resolve(Buffer.concat(chunks))));
    req.on('error', reject);
  });
}

function parseMultipart(buf, contentType) {
  const m = /boundary=(?:"([^"]+)"|([^;]+))/i.exec(contentType);
  if (!m) throw badRequest('Multipart body without boundary');
  const delimiter = Buffer.from(`--${m[1] || m[2]}`);
  const parts = {};
  let pos = buf.indexOf(delimiter);
  while (pos !== -1) {
    const start = pos + delimiter.length;
    if (buf.slice(start, start + 2).toString() === '--') break; // closing delimiter
    const next = buf.indexOf(delimiter, start);
    if (next === -1) break;
    const part = buf.slice(start + 2, next - 2); // skip CRLF after delimiter and before the next
    const split = part.indexOf('\r\n\r\n');
    if (split !== -1) {
      const head = part.slice(0, split).toString();
      const name = /name="([^"]*)"/i.exec(head);
      const filename = /filename="([^"]*)"/i.exec(head);
      const type = /content-type:\s*([^\r\n]+)/i.exec(head);
      if (name) parts[name[1]] = { filename: filename ? filename[1] : null, contentType: type ? type[1].trim() : 'application/octet-stream', data: part.slice(split + 4) };
    }
    pos = next;
  }
  return parts;
}

async function parseBody(req) {
  const type = req.headers['content-type'] || '';
  const multipart = type.startsWith('multipart/form-data');
  const buf = await readBody(req, multipart ? MAX_UPLOAD_BYTES : 1024 * 1024);
  if (multipart) return { parts: parseMultipart(buf, type) };
  const text = buf.toString('utf8');
  if (type.includes('application/x-www-form-urlencoded')) return Object.fromEntries(new URLSearchParams(text));
  if (text.trim() === '') return {};
  try {
    const parsed = JSON.parse(text);
    if (parsed === null || typeof parsed !== 'object' || Array.isArray(parsed)) throw new Error('not an object');
    return parsed;
  } catch (e) {
    throw badRequest('Body must be a JSON object');
  }
}

function send(res, status, body, contentType = 'application/json; charset=utf-8') {
  const data = Buffer.isBuffer(body) ? body : Buffer.from(JSON.stringify(body));
  res.writeHead(status, { 'Content-Type': contentType, 'Content-Length': data.length });
  res.end(data);
}

const routes = [];
// auth: true requires a valid bearer token (the endpoints where the app sends one).
function route(method, path, auth, handler) {
  const names = [];
  const pattern = new RegExp('^' + path.replace(/:(\w+)/g, (_, n) => { names.push(n); return '([^/]+)'; }) + '/?$');
  routes.push({ method, pattern, names, auth, handler });
}

// ---------------------------------------------------------------------------------------------
// Auth: sign-up, login, check, logout, change password, reset password

route('POST', '/api/oauth2/v1/signup', false, ({ body }) => {
  // SignupParams {username, password, profile{firstName,lastName,...}} or the flat RegistrationParams.
  const profile = body.profile && typeof body.profile === 'object' ? body.profile : body;
  requireFields(body, ['username', 'password']);
  const phone = requirePhone(body.username, 'username');
  if (String(body.password).length < 6) throw badRequest('Password must have at least 6 characters');
  if (usersByPhone.has(phone.full)) throw conflict('This phone number is already registered', -102);
  const user = createUser({
    phone, password: String(body.password),
    firstName: profile.firstName, lastName: profile.lastName,
    emailAddress: profile.emailAddress, profileImageUrl: profile.profileImageUrl,
  });
  console.log(`signup user ${user.id} ${phone.full}`);
  return accountJson(user, issueToken(user), '1');
});

route('POST', '/api/oauth2/v1/login', false, ({ body }) => {
  requireFields(body, ['username', 'password']);
  const phone = parsePhone(body.username);
  const user = phone && usersByPhone.get(phone.full);
  if (!user || user.password !== String(body.password)) throw unauthorized('Invalid phone number or password', -236);
  user.lastLoginAt = now();
  return accountJson(user, issueToken(user), isBlank(body.type) ? '1' : String(body.type));
});

route('POST', '/api/oauth2/v1/check', false, ({ body }) => {
  requireFields(body, ['username']);
  const phone = requirePhone(body.username, 'username');
  if (!usersByPhone.has(phone.full)) throw notFound('No account for this phone number');
  return { username: phone.full, exists: true };
});

route('POST', '/api/oauth2/v1/logout', true, ({ req, user }) => {
  tokens.delete(req.token);
  return { message: 'Logged out', userId: user.id };
});

route('PUT', '/api/oauth2/v1/changed-password', true, ({ body, user }) => {
  requireFields(body, ['oldPassword', 'newPassword', 'confirmPassword']);
  if (user.password !== String(body.oldPassword)) throw unauthorized('Current password is not correct', -103);
  if (String(body.newPassword) !== String(body.confirmPassword)) throw badRequest('New password and confirmation do not match');
  if (String(body.newPassword).length < 6) throw badRequest('Password must have at least 6 characters');
  if (String(body.newPassword) === user.password) throw badRequest('New password must differ from the current one', 3);
  user.password = String(body.newPassword);
  user.updatedAt = now();
  return { message: 'Password changed' };
});

// The app sends its stored token here too, but the user is logged out (forgot password), so
// these three take no token: the phone number and the code are the proof.
route('POST', '/api/oauth2/v1/reset-password/request', false, ({ body }) => {
  requireFields(body, ['clientId']);
  const phone = requirePhone(body.clientId, 'clientId');
  if (!usersByPhone.has(phone.full)) throw notFound('No account for this phone number', 4);
  const reset = { code: randomCode(), expiresAt: Date.now() + CODE_TTL_MS, sentAt: now() };
  resetCodes.set(phone.full, reset);
  console.log(`[sms] reset password code for ${phone.full}: ${reset.code}`);
  return { message: 'Reset code sent' };
});

function checkResetCode(body) {
  requireFields(body, ['clientId', 'resetPasswordToken']);
  const phone = requirePhone(body.clientId, 'clientId');
  const user = usersByPhone.get(phone.full);
  if (!user) throw notFound('No account for this phone number', 4);
  const reset = resetCodes.get(phone.full);
  if (!reset || reset.code !== String(body.resetPasswordToken).trim()) throw badRequest('Invalid verification code', 400);
  if (reset.expiresAt < Date.now()) throw badRequest('Verification code expired', -108);
  return { user, reset, phone };
}

route('POST', '/api/oauth2/v1/reset-password/validate', false, ({ body }) => {
  const { user, reset } = checkResetCode(body);
  return authRecordJson(user, reset);
});

route('POST', '/api/oauth2/v1/reset-password/proceed', false, ({ body }) => {
  requireFields(body, ['newPassword', 'confirmPassword']);
  const { user, phone } = checkResetCode(body);
  if (String(body.newPassword) !== String(body.confirmPassword)) throw badRequest('New password and confirmation do not match');
  if (String(body.newPassword).length < 6) throw badRequest('Password must have at least 6 characters');
  user.password = String(body.newPassword);
  user.updatedAt = now();
  resetCodes.delete(phone.full);
  for (const [t, e] of tokens) if (e.userId === user.id) tokens.delete(t); // old sessions end
  return authRecordJson(user, null);
});

// ---------------------------------------------------------------------------------------------
// SMS verification (used before changing the profile's phone number)

route('POST', '/api/sms-verification/v1/request', false, ({ body }) => {
  requireFields(body, ['phoneNumber']);
  const phone = requirePhone(body.phoneNumber, 'phoneNumber');
  const old = smsCodes.get(phone.full);
  const stamp = now();
  const record = {
    id: old ? old.id : nextSmsId++, phone: phone.full, code: randomCode(), verified: false,
    expiresAt: Date.now() + CODE_TTL_MS, lastSentDate: stamp,
    createdAt: old ? old.createdAt : stamp, updatedAt: stamp, version: old ? old.version + 1 : 1,
  };
  smsCodes.set(phone.full, record);
  console.log(`[sms] verification code for ${phone.full}: ${record.code}`);
  return smsJson(record);
});

route('POST', '/api/sms-verification/v1/verify', false, ({ body }) => {
  requireFields(body, ['phoneNumber', 'verificationCode']);
  const phone = requirePhone(body.phoneNumber, 'phoneNumber');
  const record = smsCodes.get(phone.full);
  if (!record) throw notFound('No verification requested for this phone number');
  if (record.code !== String(body.verificationCode).trim()) throw badRequest('Invalid verification code', 400);
  if (record.expiresAt < Date.now()) throw badRequest('Verification code expired', -108);
  record.verified = true;
  record.verifiedAt = Date.now();
  record.updatedAt = now();
  return { ...smsJson(record), verified: true };
});

// ---------------------------------------------------------------------------------------------
// Profile

route('GET', '/api/profile/v1/me', true, ({ user }) => profileJson(user));

route('PUT', '/api/profile/v1/me', true, ({ body, user }) => {
  const p = body.profile;
  if (!p || typeof p !== 'object') throw badRequest('Missing field: profile');
  if (p.firstName !== undefined && p.firstName !== null && isBlank(p.firstName)) throw badRequest('firstName must not be empty');
  if (p.lastName !== undefined && p.lastName !== null && isBlank(p.lastName)) throw badRequest('lastName must not be empty');
  if (!isBlank(p.emailAddress) && !/^[^\s@]+@[^\s@]+\.[^\s@]+$/.test(String(p.emailAddress))) throw badRequest('Invalid email address', 422);
  let newPhone = null;
  if (!isBlank(p.phoneNumber)) {
    // A new number must be free and verified by SMS within the last code lifetime.
    newPhone = requirePhone(p.phoneNumber, 'profile.phoneNumber');
    if (newPhone.full !== user.phone.full) {
      const owner = usersByPhone.get(newPhone.full);
      if (owner && owner.id !== user.id) throw conflict('This phone number is already registered', -102);
      const sms = smsCodes.get(newPhone.full);
      if (!sms || !sms.verified || sms.verifiedAt + CODE_TTL_MS < Date.now()) throw badRequest('Phone number is not verified', 400);
      smsCodes.delete(newPhone.full);
    } else newPhone = null;
  }
  if (p.firstName != null) user.firstName = String(p.firstName);
  if (p.lastName != null) user.lastName = String(p.lastName);
  if (p.emailAddress != null) user.emailAddress = String(p.emailAddress);
  if (p.profileImageUrl != null) user.profileImageUrl = String(p.profileImageUrl);
  if (newPhone) {
    usersByPhone.delete(user.phone.full);
    user.phone = newPhone;
    usersByPhone.set(newPhone.full, user);
  }
  user.updatedAt = now();
  return profileJson(user);
});

// ---------------------------------------------------------------------------------------------
// Config, vehicles, location

route('POST', '/api/config/v1/clientconfig', false, ({ body }) => {
  requireFields(body, ['userType', 'deviceType']);
  return {
    googleAPIKey: process.env.GOOGLE_API_KEY || '',
    oneSignalID: process.env.ONESIGNAL_ID || '',
    minuteForWaitingAccept: process.env.MINUTE_FOR_WAITING_ACCEPT || '20',
    repeatReroute: '5',
    forceUpdate: {
      enable: process.env.ENABLE_UPDATE_APP === '1',
      forceVersion: process.env.FORCE_VERSION || '1.0.0',
      updateUrl: process.env.UPDATE_URL || '',
    },
    userType: String(body.userType),
    deviceType: String(body.deviceType),
  };
});

route('GET', '/api/vehicle-category/v1/list', true, ({ base }) => vehicleCategories.map((c) => categoryJson(c, base)));

function busyDriverIds() {
  return new Set([...bookings.values()].filter((b) => b.driverId && [1, ...ACTIVE_RIDE].includes(b.status)).map((b) => b.driverId));
}

function nearby({ query }) {
  const lat = latitude(query.latitude, 'latitude');
  const lng = longitude(query.longitude, 'longitude');
  const busy = busyDriverIds();
  return drivers
    .filter((d) => !busy.has(d.id))
    .map((d) => ({ d, km: haversineKm(lat, lng, d.lastLatitude, d.lastLongitude) }))
    .filter((x) => x.km <= NEARBY_RADIUS_KM)
    .sort((a, b) => a.km - b.km)
    .map(({ d }) => ({ id: d.id, lastBearing: d.lastBearing, lastLatitude: d.lastLatitude, lastLongitude: d.lastLongitude }));
}
route('GET', '/api/location/v1/nearby/drivers', true, nearby);
// The app also declares a PUT with a {latitude, longitude} body (never callable as written).
route('PUT', '/api/location/v1/nearby/drivers', true, ({ body }) => nearby({ query: body }));

route('GET', '/api/location/v1/detail', true, ({ query }) => {
  const p = nearestPlace(latitude(query.latitude, 'latitude'), longitude(query.longitude, 'longitude'));
  return { name: p.name, coordinate: { latitude: p.latitude, longitude: p.longitude } };
});

// ---------------------------------------------------------------------------------------------
// Bookings

route('GET', '/api/booking/v1/estimation', true, ({ query, base }) => {
  const pickup = { lat: latitude(query.pickupLatitude, 'pickupLatitude'), lng: longitude(query.pickupLongitude, 'pickupLongitude') };
  const dropoff = { lat: latitude(query.dropoffLatitude, 'dropoffLatitude'), lng: longitude(query.dropoffLongitude, 'dropoffLongitude') };
  const category = findCategory(query.vehicleCategoryId);
  const e = estimate(pickup, dropoff, category);
  return {
    distance: e.distance,
    DurationInMin: e.duration,
    pickupAddress: nearestPlace(pickup.lat, pickup.lng).name,
    dropoffAddress: nearestPlace(dropoff.lat, dropoff.lng).name,
    pickupCoordinate: { latitude: pickup.lat, longitude: pickup.lng },
    dropoffCoordinate: { latitude: dropoff.lat, longitude: dropoff.lng },
    vehicle: { ...categoryJson(category, base), id: String(category.id) },
    estimatedPrice: e.price,
    routes: { points: encodePolyline(straightRoute(pickup.lat, pickup.lng, dropoff.lat, dropoff.lng)) },
  };
});

route('POST', '/api/booking/v1/request', true, ({ body, user }) => {
  requireFields(body, ['pickupLatitude', 'pickupLongitude', 'vehicleCategoryId']);
  const pickup = { lat: latitude(body.pickupLatitude, 'pickupLatitude'), lng: longitude(body.pickupLongitude, 'pickupLongitude') };
  // The drop-off is optional, but both of its coordinates go together.
  const hasDropoff = !isBlank(body.dropoffLatitude) || !isBlank(body.dropoffLongitude);
  const dropoff = hasDropoff ? { lat: latitude(body.dropoffLatitude, 'dropoffLatitude'), lng: longitude(body.dropoffLongitude, 'dropoffLongitude') } : null;
  const category = findCategory(body.vehicleCategoryId);
  if ([...bookings.values()].some((b) => b.userId === user.id && ACTIVE_RIDE.includes(b.status))) {
    throw conflict('You already have a ride in progress', -160);
  }
  const e = dropoff ? estimate(pickup, dropoff, category) : { distance: '0.00', duration: '0', price: category.baseFare };
  const id = String(nextBookingId++);
  const b = {
    id, bookingNo: `BK${id.padStart(6, '0')}`, userId: user.id, status: STATUS.REQUESTING,
    pickupAddress: nearestPlace(pickup.lat, pickup.lng).name, pickupLatitude: pickup.lat, pickupLongitude: pickup.lng,
    dropoffAddress: dropoff ? nearestPlace(dropoff.lat, dropoff.lng).name : null,
    dropoffLatitude: dropoff ? dropoff.lat : null, dropoffLongitude: dropoff ? dropoff.lng : null,
    price: e.price, distance: e.distance, duration: e.duration, vehicleCategoryId: String(category.id),
    createdAt: now(), acceptedAt: null, arrivedAt: null, startedAt: null, completedAt: null, cancelledAt: null,
    cancelReason: null, driverId: null,
  };
  bookings.set(id, b);
  addEvent(b);
  console.log(`booking ${id} requested by user ${user.id}`);
  return { id, bookingNo: b.bookingNo, status: b.status };
});

// Fixed paths first, so they are not taken for a booking id.
route('GET', '/api/booking/v1/user-app/current', true, ({ user, base }) => {
  const current = [...bookings.values()].filter((b) => b.userId === user.id && ACTIVE_RIDE.includes(b.status)).pop();
  if (!current) throw notFound('No active ride');
  return bookingJson(current, base);
});

route('GET', '/api/booking/v1/user-app/list', true, ({ user, query, base }) => {
  const mine = [...bookings.values()].filter((b) => b.userId === user.id).reverse(); // newest first
  const result = page(mine, query);
  return { ...result, data: result.data.map((b) => bookingJson(b, base)) };
});

route('PUT', '/api/booking/v1/:id/cancel', true, ({ params, body, user, base }) => {
  const b = userBooking(user, params.id);
  requireFields(body, ['reason']);
  if (![STATUS.REQUESTING, STATUS.ACCEPTED, STATUS.ARRIVING].includes(b.status)) {
    throw badRequest(`Booking ${b.id} can no longer be cancelled (status ${b.status})`);
  }
  b.status = STATUS.CANCELED_BY_RIDER;
  b.cancelReason = String(body.reason);
  b.cancelledAt = now();
  addEvent(b);
  return bookingJson(b, base);
});

route('GET', '/api/booking/v1/:id', true, ({ params, user, base }) => bookingJson(userBooking(user, params.id), base));

// ---------------------------------------------------------------------------------------------
// Notifications, rating, files

route('GET', '/api/notification/v1/me', true, ({ user, query }) => page(events.get(user.id) || [], query));

route('POST', '/api/rating/v1/rate', true, ({ body, user }) => {
  requireFields(body, ['bookingId', 'rate']);
  const b = userBooking(user, body.bookingId);
  const rate = Number(String(body.rate).trim());
  if (!Number.isFinite(rate) || rate <= 0 || rate > 5) throw badRequest('rate must be a number above 0 and at most 5');
  if (b.status !== STATUS.COMPLETED) throw badRequest('Only a completed ride can be rated');
  const old = ratings.get(b.id);
  const rating = {
    id: old ? old.id : String(nextRatingId++), bookingId: b.id, driverId: String(b.driverId), rate: String(rate),
    comment: body.comment == null ? null : String(body.comment), createdAt: old ? old.createdAt : now(), updatedAt: now(),
  };
  ratings.set(b.id, rating);
  return rating;
});

route('POST', '/api/file/v1/upload', false, ({ body, base }) => {
  const file = body.parts && body.parts.file;
  if (!file) throw badRequest('Missing multipart field: file');
  if (file.data.length === 0) throw badRequest('Empty file');
  const ext = ((file.filename || '').match(/\.([A-Za-z0-9]{1,5})$/) || [, (file.contentType.split('/')[1] || 'bin').replace(/\W/g, '')])[1].toLowerCase();
  const name = `${crypto.randomBytes(12).toString('hex')}.${ext}`;
  uploads.set(name, { contentType: file.contentType, bytes: file.data });
  return { url: `${base}/files/${name}`, name, size: file.data.length, contentType: file.contentType };
});

// ---------------------------------------------------------------------------------------------
// Driver side and push service (no app call reaches these)

// POST /stub/bookings/:id/status {status, driverId?}: the driver app changing a booking's status.
// Answers the push payload {type, data: booking} that NotificationReceivedHandler parses from
// OneSignal's additionalData.
const RIDE_ORDER = [STATUS.REQUESTING, STATUS.ACCEPTED, STATUS.ARRIVING, STATUS.STARTED, STATUS.COMPLETED];
route('POST', '/stub/bookings/:id/status', false, ({ params, body, base }) => {
  const b = bookings.get(params.id);
  if (!b) throw notFound(`Unknown booking: ${params.id}`);
  requireFields(body, ['status']);
  const status = Number(body.status);
  if (![STATUS.ACCEPTED, STATUS.ARRIVING, STATUS.STARTED, STATUS.COMPLETED, STATUS.CANCELED_BY_DRIVER].includes(status)) {
    throw badRequest('status must be 2 (accepted), 5 (arriving), 6 (started), 7 (completed) or 8 (cancelled by driver)');
  }
  // Statuses only move forward; a driver can cancel before the ride starts.
  const from = RIDE_ORDER.indexOf(b.status);
  const ok = status === STATUS.CANCELED_BY_DRIVER
    ? [STATUS.ACCEPTED, STATUS.ARRIVING].includes(b.status)
    : from !== -1 && RIDE_ORDER.indexOf(status) > from;
  if (!ok) throw badRequest(`Booking ${b.id} cannot go from status ${b.status} to ${status}`);

  if (!b.driverId) {
    const busy = busyDriverIds();
    let driver;
    if (!isBlank(body.driverId)) {
      driver = drivers.find((d) => String(d.id) === String(body.driverId));
      if (!driver) throw notFound(`Unknown driver: ${body.driverId}`);
      if (busy.has(driver.id)) throw conflict(`Driver ${driver.id} is on another ride`);
    } else {
      // Nearest free driver of the booking's category, else the nearest free driver at all.
      const free = drivers.filter((d) => !busy.has(d.id))
        .sort((x, y) => haversineKm(b.pickupLatitude, b.pickupLongitude, x.lastLatitude, x.lastLongitude)
          - haversineKm(b.pickupLatitude, b.pickupLongitude, y.lastLatitude, y.lastLongitude));
      driver = free.find((d) => String(d.vehicleCategoryId) === b.vehicleCategoryId) || free[0];
      if (!driver) throw conflict('No free driver');
    }
    b.driverId = driver.id;
  }
  const stamp = now();
  b.status = status;
  if (status === STATUS.ACCEPTED) b.acceptedAt = stamp;
  if (status >= STATUS.ARRIVING && status <= STATUS.COMPLETED) {
    b.acceptedAt = b.acceptedAt || stamp;
    b.arrivedAt = b.arrivedAt || stamp;
  }
  if (status === STATUS.STARTED || status === STATUS.COMPLETED) b.startedAt = b.startedAt || stamp;
  if (status === STATUS.COMPLETED) b.completedAt = stamp;
  if (status === STATUS.CANCELED_BY_DRIVER) {
    b.cancelledAt = stamp;
    b.cancelReason = isBlank(body.reason) ? 'Cancelled by driver' : String(body.reason);
  }
  addEvent(b);
  console.log(`booking ${b.id} -> status ${status} (driver ${b.driverId})`);
  return { type: STATUS_TEXT[status][0], data: bookingJson(b, base) };
});

// POST /stub/bookings/:id/location {latitude, longitude}: the driver's phone reporting a position.
// Emits "location" {latitude, longitude} (strings) to the customer's socket room.
route('POST', '/stub/bookings/:id/location', false, async ({ params, body }) => {
  const b = bookings.get(params.id);
  if (!b) throw notFound(`Unknown booking: ${params.id}`);
  const lat = latitude(body.latitude, 'latitude');
  const lng = longitude(body.longitude, 'longitude');
  if (!b.driverId || !ACTIVE_RIDE.includes(b.status)) throw badRequest(`Booking ${b.id} has no driver on the way (status ${b.status})`);
  const driver = drivers.find((d) => d.id === b.driverId);
  if (driver.lastLatitude !== lat || driver.lastLongitude !== lng) driver.lastBearing = Math.round(bearingDeg(driver.lastLatitude, driver.lastLongitude, lat, lng));
  driver.lastLatitude = lat;
  driver.lastLongitude = lng;
  const payload = { latitude: String(lat), longitude: String(lng), bearing: String(driver.lastBearing), bookingId: b.id, driverId: String(driver.id) };
  const room = String(b.userId);
  const sockets = await io.in(room).fetchSockets();
  io.to(room).emit('location', payload);
  return { event: 'location', room, delivered: sockets.length, payload };
});

// GET /stub/sms?phoneNumber=+855...: the SMS outbox (the codes the log also shows).
route('GET', '/stub/sms', false, ({ query }) => {
  const phone = requirePhone(query.phoneNumber, 'phoneNumber');
  const sms = smsCodes.get(phone.full);
  const reset = resetCodes.get(phone.full);
  if (!sms && !reset) throw notFound(`No code sent to ${phone.full}`);
  return { phoneNumber: phone.full, verificationCode: sms ? sms.code : null, resetPasswordCode: reset ? reset.code : null };
});

// GET /stub/bookings?status=1: every booking, as a driver app would see the requests.
route('GET', '/stub/bookings', false, ({ query, base }) => [...bookings.values()]
  .filter((b) => isBlank(query.status) || String(b.status) === String(query.status))
  .map((b) => bookingJson(b, base)));

// ---------------------------------------------------------------------------------------------
// Server

const server = http.createServer(async (req, res) => {
  const url = new URL(req.url, 'http://stub');
  const base = process.env.PUBLIC_URL || `http://${req.headers.host || `${HOST}:${PORT}`}`;
  try {
    if (req.method === 'GET' && images.has(url.pathname)) return send(res, 200, images.get(url.pathname), 'image/png');
    if (req.method === 'GET' && url.pathname.startsWith('/files/')) {
      const file = uploads.get(decodeURIComponent(url.pathname.slice('/files/'.length)));
      if (!file) throw notFound('Unknown file');
      return send(res, 200, file.bytes, file.contentType);
    }
    if (req.method === 'GET' && url.pathname === '/') return send(res, 200, { name: 'rides-api-stub', ok: true });

    let match = null;
    const r = routes.find((x) => x.method === req.method && (match = x.pattern.exec(url.pathname)));
    if (!r) throw notFound(`No route for ${req.method} ${url.pathname}`);
    const params = {};
    r.names.forEach((n, i) => { params[n] = decodeURIComponent(match[i + 1]); });
    const user = r.auth ? authenticate(req) : null;
    const body = ['POST', 'PUT', 'PATCH'].includes(req.method) ? await parseBody(req) : {};
    const query = Object.fromEntries(url.searchParams);
    const result = await r.handler({ req, params, query, body, user, base });
    send(res, 200, result);
  } catch (err) {
    const e = err instanceof ApiError ? err : new ApiError(500, 'Internal server error', 500);
    if (!(err instanceof ApiError)) console.error(err);
    send(res, e.statusCode, errorBody(e));
  } finally {
    console.log(`${req.method} ${req.url} -> ${res.statusCode}`);
  }
});

// Socket: a client's "join" {userId, userType} puts it in the room named by userId.
const io = new Server(server, { cors: { origin: '*' } });
io.on('connection', (socket) => {
  socket.on('join', (data, ack) => {
    let d = data;
    if (typeof d === 'string') {
      try { d = JSON.parse(d); } catch (e) { d = {}; }
    }
    const userId = d && !isBlank(d.userId) ? String(d.userId) : null;
    if (!userId) {
      if (typeof ack === 'function') ack({ ok: false, message: 'userId is required' });
      return;
    }
    socket.join(userId);
    console.log(`socket ${socket.id} joined room ${userId} as ${d.userType || 'unknown'}`);
    if (typeof ack === 'function') ack({ ok: true, room: userId });
  });
});

server.listen(PORT, HOST, () => console.log(`listening on http://${HOST}:${PORT}`));
