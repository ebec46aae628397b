// Stand-in for the rides API and socket server: the REST API the customer app calls
// (network/ApplicationApi.kt) and the socket.io server it joins (network/socket/SocketManager.kt),
// plus a few /stub/ endpoints that play the driver app and the push service.
//
// Everything lives in memory and is lost on restart. Built on express (routing, JSON and form
// bodies), multer (uploads), socket.io, @mapbox/polyline (routes), pngjs (images) and
// google-libphonenumber (phone numbers).
// Start: `npm ci && node server.js` in this folder (PORT defaults to 3000, HOST to 127.0.0.1).
// SMS and reset codes are printed to the log, standing in for the SMS gateway.

'use strict';

const fs = require('fs');
const http = require('http');
const path = require('path');
const crypto = require('crypto');
const express = require('express');
const multer = require('multer');
const polyline = require('@mapbox/polyline');
const { PNG } = require('pngjs');
const { PhoneNumberUtil, PhoneNumberFormat } = require('google-libphonenumber');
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

// The straight segment between two points, cut into about one point per km (2 to 11 points).
function straightRoute(lat1, lng1, lat2, lng2) {
  const steps = Math.min(10, Math.max(1, Math.ceil(haversineKm(lat1, lng1, lat2, lng2))));
  const points = [];
  for (let i = 0; i <= steps; i++) points.push([lat1 + ((lat2 - lat1) * i) / steps, lng1 + ((lng2 - lng1) * i) / steps]);
  return points;
}

// Splits a full phone number ("+" and calling code first) into the app's
// {countryCode, phoneNumber, regionCode}. A national prefix after the calling code is dropped,
// so "+855012345678" and "+85512345678" are the same number. A possible number is enough (not
// only a valid one), so made-up test numbers like "+15550100" pass too.
const phoneUtil = PhoneNumberUtil.getInstance();
function parsePhone(raw) {
  if (isBlank(raw)) return null;
  let number;
  try {
    number = phoneUtil.parse(String(raw));
  } catch (e) {
    return null; // no "+", unknown calling code, or not a number at all
  }
  if (!phoneUtil.isPossibleNumber(number)) return null;
  return {
    countryCode: `+${number.getCountryCode()}`,
    phoneNumber: phoneUtil.getNationalSignificantNumber(number),
    regionCode: phoneUtil.getRegionCodeForNumber(number) || phoneUtil.getRegionCodeForCountryCode(number.getCountryCode()),
    full: phoneUtil.format(number, PhoneNumberFormat.E164),
  };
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
  const png = new PNG({ width: 48, height: 48 });
  for (let i = 0; i < png.data.length; i += 4) png.data.set([r, g, b, 255], i);
  return PNG.sync.write(png);
}

// ---------------------------------------------------------------------------------------------
// Seed data

const vehicleCategories = [
  { id: 1, name: 'Tuk Tuk', baseFare: '3000', pricePerKm: '1500', colour: [242, 153, 0] },
  { id: 2, name: 'Car', baseFare: '5000', pricePerKm: '2500', colour: [33, 150, 243] },
  { id: 3, name: 'SUV', baseFare: '8000', pricePerKm: '3500', colour: [76, 175, 80] },
];

// Known places, the same list the Places SDK stand-in searches. Address names come from the
// nearest one. Columns: id, name, address, country code, latitude, longitude (tab-separated).
const places = fs.readFileSync(path.join(__dirname, '..', 'resources', 'places.tsv'), 'utf8')
  .split(/\r?\n/)
  .filter((line) => line.trim() !== '' && !line.startsWith('#'))
  .map((line) => {
    const [, name, , , lat, lng] = line.split('\t');
    return { name, latitude: Number(lat), longitude: Number(lng) };
  });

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

// Middleware for the endpoints where the app sends "Authorization: Bearer <token>": sets
// req.user and req.token, or answers 401.
function auth(req, res, next) {
  const match = /Bearer\s+([A-Za-z0-9]+)/.exec(req.headers.authorization || '');
  if (!match) throw unauthorized('Missing bearer token', -108);
  const entry = tokens.get(match[1]);
  if (!entry || entry.expiresAt < Date.now() || !users.has(entry.userId)) {
    tokens.delete(match[1]);
    throw unauthorized('Invalid or expired token', -108);
  }
  req.token = match[1];
  req.user = users.get(entry.userId);
  next();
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
  const [firstName, ...rest] = d.name.split(' ');
  const lastName = rest.join(' ');
  return {
    id: String(d.id), driverNo: d.driverNo, firstName, lastName,
    vehicle: { model: d.model, plateNumber: d.plateNumber, vehicleCategoryId: String(d.vehicleCategoryId) },
    profile: { firstName, lastName, profileImageUrl: `${base}/static/drivers/${d.id}.png` },
    clientId: { ...d.phone },
    lastLatitude: d.lastLatitude, lastLongitude: d.lastLongitude, lastBearing: d.lastBearing,
  };
}

// The booking's driver, or null before one accepts.
const bookingDriver = (b) => (b.driverId ? drivers.find((d) => d.id === b.driverId) : null);

// BaseBookingModel as the app reads it.
function bookingJson(b, base) {
  const driver = bookingDriver(b);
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
  const driver = bookingDriver(b);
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
// Express app: body parsers, one log line per request, images and uploaded files

const app = express();
const upload = multer({ storage: multer.memoryStorage(), limits: { fileSize: MAX_UPLOAD_BYTES } }); // kept in memory

app.use((req, res, next) => {
  res.on('finish', () => console.log(`${req.method} ${req.originalUrl} -> ${res.statusCode}`));
  req.base = process.env.PUBLIC_URL || `http://${req.get('host') || `${HOST}:${PORT}`}`; // base of image and upload urls
  req.body = {}; // the body parsers replace it when a body came
  next();
});
app.use(express.json());
app.use(express.urlencoded({ extended: false }));

app.get('/', (req, res) => res.json({ name: 'rides-api-stub', ok: true }));
app.get('/static/:folder/:name', (req, res) => {
  if (!images.has(req.path)) throw notFound('Unknown image');
  res.type('png').send(images.get(req.path));
});
app.get('/files/:name', (req, res) => {
  const file = uploads.get(req.params.name);
  if (!file) throw notFound('Unknown file');
  res.type(file.contentType).send(file.bytes);
});

// ---------------------------------------------------------------------------------------------
// Auth: sign-up, login, check, logout, change password, reset password

app.post('/api/oauth2/v1/signup', ({ body }, res) => {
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
  res.json(accountJson(user, issueToken(user), '1'));
});

app.post('/api/oauth2/v1/login', ({ body }, res) => {
  requireFields(body, ['username', 'password']);
  // The username is a phone number or, failing that, a user's email address.
  const phone = parsePhone(body.username);
  const user = phone ? usersByPhone.get(phone.full)
    : [...usersByPhone.values()].find((u) => u.emailAddress && u.emailAddress === String(body.username));
  if (!user || user.password !== String(body.password)) throw unauthorized('Invalid phone number or password', -236);
  user.lastLoginAt = now();
  res.json(accountJson(user, issueToken(user), isBlank(body.type) ? '1' : String(body.type)));
});

app.post('/api/oauth2/v1/check', ({ body }, res) => {
  requireFields(body, ['username']);
  const phone = requirePhone(body.username, 'username');
  if (!usersByPhone.has(phone.full)) throw notFound('No account for this phone number');
  res.json({ username: phone.full, exists: true });
});

app.post('/api/oauth2/v1/logout', auth, ({ token, user }, res) => {
  tokens.delete(token);
  res.json({ message: 'Logged out', userId: user.id });
});

app.put('/api/oauth2/v1/changed-password', auth, ({ body, user }, res) => {
  requireFields(body, ['oldPassword', 'newPassword', 'confirmPassword']);
  if (user.password !== String(body.oldPassword)) throw unauthorized('Current password is not correct', -103);
  if (String(body.newPassword) !== String(body.confirmPassword)) throw badRequest('New password and confirmation do not match');
  if (String(body.newPassword).length < 6) throw badRequest('Password must have at least 6 characters');
  if (String(body.newPassword) === user.password) throw badRequest('New password must differ from the current one', 3);
  user.password = String(body.newPassword);
  user.updatedAt = now();
  res.json({ message: 'Password changed' });
});

// The app sends its stored token here too, but the user is logged out (forgot password), so
// these three take no token: the phone number and the code are the proof.
app.post('/api/oauth2/v1/reset-password/request', ({ body }, res) => {
  requireFields(body, ['clientId']);
  const phone = requirePhone(body.clientId, 'clientId');
  if (!usersByPhone.has(phone.full)) throw notFound('No account for this phone number', 4);
  const reset = { code: randomCode(), expiresAt: Date.now() + CODE_TTL_MS, sentAt: now() };
  resetCodes.set(phone.full, reset);
  console.log(`[sms] reset password code for ${phone.full}: ${reset.code}`);
  res.json({ message: 'Reset code sent' });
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

app.post('/api/oauth2/v1/reset-password/validate', ({ body }, res) => {
  const { user, reset } = checkResetCode(body);
  res.json(authRecordJson(user, reset));
});

app.post('/api/oauth2/v1/reset-password/proceed', ({ body }, res) => {
  requireFields(body, ['newPassword', 'confirmPassword']);
  const { user, phone } = checkResetCode(body);
  if (String(body.newPassword) !== String(body.confirmPassword)) throw badRequest('New password and confirmation do not match');
  if (String(body.newPassword).length < 6) throw badRequest('Password must have at least 6 characters');
  user.password = String(body.newPassword);
  user.updatedAt = now();
  resetCodes.delete(phone.full);
  for (const [t, e] of tokens) if (e.userId === user.id) tokens.delete(t); // old sessions end
  res.json(authRecordJson(user, null));
});

// ---------------------------------------------------------------------------------------------
// SMS verification (used before changing the profile's phone number)

app.post('/api/sms-verification/v1/request', ({ body }, res) => {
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
  res.json(smsJson(record));
});

app.post('/api/sms-verification/v1/verify', ({ body }, res) => {
  requireFields(body, ['phoneNumber', 'verificationCode']);
  const phone = requirePhone(body.phoneNumber, 'phoneNumber');
  const record = smsCodes.get(phone.full);
  if (!record) throw notFound('No verification requested for this phone number');
  if (record.code !== String(body.verificationCode).trim()) throw badRequest('Invalid verification code', 400);
  if (record.expiresAt < Date.now()) throw badRequest('Verification code expired', -108);
  record.verified = true;
  record.verifiedAt = Date.now();
  record.updatedAt = now();
  res.json({ ...smsJson(record), verified: true });
});

// ---------------------------------------------------------------------------------------------
// Profile

app.get('/api/profile/v1/me', auth, ({ user }, res) => res.json(profileJson(user)));

app.put('/api/profile/v1/me', auth, ({ body, user }, res) => {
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
  res.json(profileJson(user));
});

// ---------------------------------------------------------------------------------------------
// Config, vehicles, location

app.post('/api/config/v1/clientconfig', ({ body }, res) => {
  requireFields(body, ['userType', 'deviceType']);
  res.json({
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
  });
});

app.get('/api/vehicle-category/v1/list', auth, ({ base }, res) => res.json(vehicleCategories.map((c) => categoryJson(c, base))));

function busyDriverIds() {
  return new Set([...bookings.values()].filter((b) => b.driverId && [1, ...ACTIVE_RIDE].includes(b.status)).map((b) => b.driverId));
}

app.get('/api/location/v1/nearby/drivers', auth, ({ query }, res) => {
  const lat = latitude(query.latitude, 'latitude');
  const lng = longitude(query.longitude, 'longitude');
  const busy = busyDriverIds();
  const list = drivers
    .filter((d) => !busy.has(d.id))
    .map((d) => ({ d, km: haversineKm(lat, lng, d.lastLatitude, d.lastLongitude) }))
    .filter((x) => x.km <= NEARBY_RADIUS_KM)
    .sort((a, b) => a.km - b.km)
    .map(({ d }) => ({ id: d.id, lastBearing: d.lastBearing, lastLatitude: d.lastLatitude, lastLongitude: d.lastLongitude }));
  res.json(list);
});

// The asked point, named by the nearest known place (the app takes the coordinate as the pin).
app.get('/api/location/v1/detail', auth, ({ query }, res) => {
  const lat = latitude(query.latitude, 'latitude');
  const lng = longitude(query.longitude, 'longitude');
  res.json({ name: nearestPlace(lat, lng).name, coordinate: { latitude: lat, longitude: lng } });
});

// ---------------------------------------------------------------------------------------------
// Bookings

app.get('/api/booking/v1/estimation', auth, ({ query, base }, res) => {
  const pickup = { lat: latitude(query.pickupLatitude, 'pickupLatitude'), lng: longitude(query.pickupLongitude, 'pickupLongitude') };
  const dropoff = { lat: latitude(query.dropoffLatitude, 'dropoffLatitude'), lng: longitude(query.dropoffLongitude, 'dropoffLongitude') };
  const category = findCategory(query.vehicleCategoryId);
  const e = estimate(pickup, dropoff, category);
  res.json({
    distance: e.distance,
    DurationInMin: e.duration,
    pickupAddress: nearestPlace(pickup.lat, pickup.lng).name,
    dropoffAddress: nearestPlace(dropoff.lat, dropoff.lng).name,
    pickupCoordinate: { latitude: pickup.lat, longitude: pickup.lng },
    dropoffCoordinate: { latitude: dropoff.lat, longitude: dropoff.lng },
    vehicle: { ...categoryJson(category, base), id: String(category.id) },
    estimatedPrice: e.price,
    routes: { points: polyline.encode(straightRoute(pickup.lat, pickup.lng, dropoff.lat, dropoff.lng)) },
  });
});

app.post('/api/booking/v1/request', auth, ({ body, user }, res) => {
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
  res.json({ id, bookingNo: b.bookingNo, status: b.status });
});

// Fixed paths first, so they are not taken for a booking id.
app.get('/api/booking/v1/user-app/current', auth, ({ user, base }, res) => {
  const current = [...bookings.values()].filter((b) => b.userId === user.id && ACTIVE_RIDE.includes(b.status)).pop();
  if (!current) throw notFound('No active ride');
  res.json(bookingJson(current, base));
});

app.get('/api/booking/v1/user-app/list', auth, ({ user, query, base }, res) => {
  const mine = [...bookings.values()].filter((b) => b.userId === user.id).reverse(); // newest first
  const result = page(mine, query);
  res.json({ ...result, data: result.data.map((b) => bookingJson(b, base)) });
});

app.put('/api/booking/v1/:id/cancel', auth, ({ params, body, user, base }, res) => {
  const b = userBooking(user, params.id);
  if (![STATUS.REQUESTING, STATUS.ACCEPTED, STATUS.ARRIVING].includes(b.status)) {
    throw badRequest(`Booking ${b.id} can no longer be cancelled (status ${b.status})`);
  }
  b.status = STATUS.CANCELED_BY_RIDER;
  b.cancelReason = body.reason == null ? null : String(body.reason); // CancelParams.reason, may be empty
  b.cancelledAt = now();
  addEvent(b);
  res.json(bookingJson(b, base));
});

app.get('/api/booking/v1/:id', auth, ({ params, user, base }, res) => res.json(bookingJson(userBooking(user, params.id), base)));

// ---------------------------------------------------------------------------------------------
// Notifications, rating, files

app.get('/api/notification/v1/me', auth, ({ user, query }, res) => res.json(page(events.get(user.id) || [], query)));

app.post('/api/rating/v1/rate', auth, ({ body, user }, res) => {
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
  res.json(rating);
});

app.post('/api/file/v1/upload', upload.single('file'), ({ file, base }, res) => {
  if (!file) throw badRequest('Missing multipart field: file');
  if (file.size === 0) throw badRequest('Empty file');
  const ext = (file.originalname.match(/\.([A-Za-z0-9]{1,5})$/) || [, (file.mimetype.split('/')[1] || 'bin').replace(/\W/g, '')])[1].toLowerCase();
  const name = `${crypto.randomBytes(12).toString('hex')}.${ext}`;
  uploads.set(name, { contentType: file.mimetype, bytes: file.buffer });
  res.json({ url: `${base}/files/${name}`, name, size: file.size, contentType: file.mimetype });
});

// ---------------------------------------------------------------------------------------------
// Driver side and push service (no app call reaches these)

// POST /stub/bookings/:id/status {status, driverId?}: the driver app changing a booking's status.
// Answers the push payload {type, data: booking} that NotificationReceivedHandler parses from
// OneSignal's additionalData.
const RIDE_ORDER = [STATUS.REQUESTING, STATUS.ACCEPTED, STATUS.ARRIVING, STATUS.STARTED, STATUS.COMPLETED];
app.post('/stub/bookings/:id/status', ({ params, body, base }, res) => {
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
  res.json({ type: STATUS_TEXT[status][0], data: bookingJson(b, base) });
});

// POST /stub/bookings/:id/location {latitude, longitude}: the driver's phone reporting a position.
// Emits "location" {latitude, longitude} (strings) to the customer's socket room.
app.post('/stub/bookings/:id/location', async ({ params, body }, res) => {
  const b = bookings.get(params.id);
  if (!b) throw notFound(`Unknown booking: ${params.id}`);
  const lat = latitude(body.latitude, 'latitude');
  const lng = longitude(body.longitude, 'longitude');
  if (!b.driverId || !ACTIVE_RIDE.includes(b.status)) throw badRequest(`Booking ${b.id} has no driver on the way (status ${b.status})`);
  const driver = bookingDriver(b);
  if (driver.lastLatitude !== lat || driver.lastLongitude !== lng) driver.lastBearing = Math.round(bearingDeg(driver.lastLatitude, driver.lastLongitude, lat, lng));
  driver.lastLatitude = lat;
  driver.lastLongitude = lng;
  const payload = { latitude: String(lat), longitude: String(lng), bearing: String(driver.lastBearing), bookingId: b.id, driverId: String(driver.id) };
  const room = String(b.userId);
  const sockets = await io.in(room).fetchSockets();
  io.to(room).emit('location', payload);
  res.json({ event: 'location', room, delivered: sockets.length, payload });
});

// GET /stub/sms?phoneNumber=%2B855... (the "+" URL-encoded): the SMS outbox (the codes the log also shows).
app.get('/stub/sms', ({ query }, res) => {
  const phone = requirePhone(query.phoneNumber, 'phoneNumber');
  const sms = smsCodes.get(phone.full);
  const reset = resetCodes.get(phone.full);
  if (!sms && !reset) throw notFound(`No code sent to ${phone.full}`);
  res.json({ phoneNumber: phone.full, verificationCode: sms ? sms.code : null, resetPasswordCode: reset ? reset.code : null });
});

// GET /stub/bookings?status=1: every booking, as a driver app would see the requests.
app.get('/stub/bookings', ({ query, base }, res) => res.json([...bookings.values()]
  .filter((b) => isBlank(query.status) || String(b.status) === String(query.status))
  .map((b) => bookingJson(b, base))));

// ---------------------------------------------------------------------------------------------
// Errors and server

// Unknown routes, then every error, answer the app's ErrorModel.
app.use((req, res, next) => next(notFound(`No route for ${req.method} ${req.path}`)));
app.use((err, req, res, next) => {
  let e = err;
  if (err instanceof multer.MulterError) e = new ApiError(err.code === 'LIMIT_FILE_SIZE' ? 413 : 400, err.message);
  else if (err.expose && err.status) e = new ApiError(err.status, err.message); // body parsers: 400 bad JSON, 413 too large
  else if (!(err instanceof ApiError)) {
    console.error(err);
    e = new ApiError(500, 'Internal server error', 500);
  }
  res.status(e.statusCode).json(errorBody(e));
});

const server = http.createServer(app);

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
