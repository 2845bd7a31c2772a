// Seeds the skins class with fixed rows through the REST API, with the master key. The class is
// purged first, so seeding again leaves the same rows. Rows are made one by one, so their
// creation order is the order below.
const fs = require('fs');
const { appId, masterKey, serverURL } = require('./config.json');
const className = 'Skins'; // Utils.CLASS_NAME_2 in the app

async function call(method, path, body, type = 'application/json') {
  const res = await fetch(serverURL + path, {
    method, body, headers: { 'X-Parse-Application-Id': appId, 'X-Parse-Master-Key': masterKey, 'Content-Type': type },
  });
  if (!res.ok) throw new Error(`${method} ${path}: ${res.status} ${await res.text()}`);
  return res.json();
}

async function upload(name) {
  const { url } = await call('POST', '/files/' + name, fs.readFileSync(`${__dirname}/${name}`), 'image/png');
  return { __type: 'File', name: url.split('/').pop(), url };
}

// [Name, Type, Vote, Download, fields that differ from a plain reviewed skin]
const rows = [
  ['Knight', 1, 5, 40],
  ['Pirate', 1, 2, 12],
  ['Hidden Knight', 1, 9, 90, { Review: -1 }],
  ['Princess', 2, 3, 25],
  ['Witch', 2, 7, 8],
  ['Skins Game', 2, 0, 0, { Ads: 1, AdsClick: 3, AdsPackage: 'com.example.skinsgame' }],
  ['Wolf', 3, 1, 30],
  ['Fox', 3, 4, 18],
  ['No File', 3, 6, 2, { Skin: undefined, Icon: undefined }],
];

(async () => {
  await call('DELETE', '/purge/' + className).catch(() => {}); // no class yet on the first run
  const Icon = await upload('icon.png');
  const Skin = await upload('skin.png');
  for (const [Name, Type, Vote, Download, extra] of rows) {
    const row = { Name, Detail: `The ${Name} skin.`, Type, Vote, Download, Review: 1, Ads: 0, AdsClick: 0,
      AdsPackage: 'null', Icon, Skin, ...extra };
    await call('POST', '/classes/' + className, JSON.stringify(row));
  }
  console.log(`seeded ${rows.length} rows of ${className}`);
})().catch((e) => { console.error(e); process.exit(1); });
