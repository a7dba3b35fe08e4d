#!/usr/bin/env python3
"""Writes src/main/assets/prayertimesdb.sqlite.gzip, the gzipped sample prayer-times database
(not .gz: aapt v1 would unpack a .gz asset).

Times: NOAA's solar position equations (declination and equation of time), evaluated at noon of each day of
the leap year 1972 for each timetable's coordinates; Fajr and Isha at 18 degrees below the horizon, Asr at a
shadow factor of 1, sunrise and sunset at -0.833 degrees, Maghrib = sunset; minutes after midnight, UTC+5.
"""
import datetime, gzip, math, os, sqlite3, tempfile

TIMETABLES = {1: (4.1755, 73.5093), 2: (-0.6000, 73.0833)}  # Male' (north/centre), Addu Hithadhoo (south)
ISLANDS = [  # id, timetable, atoll, atoll abbreviation, island, adjustment in minutes, lat, lon
    (1, 1, "Capital", "K", "Male'", 0, 4.1755, 73.5093),
    (2, 1, "Haa Alifu", "HA", "Dhidhdhoo", 2, 6.8874, 73.1140),
    (3, 1, "Haa Alifu", "HA", "Ihavandhoo", 3, 6.9534, 72.9262),
    (4, 2, "Addu", "S", "Hithadhoo", 0, -0.6000, 73.0833),
    (5, 2, "Addu", "S", "Feydhoo", -1, -0.6853, 73.1372),
    (6, 2, "Addu", "S", "Meedhoo", -1, -0.5900, 73.2292),
]


def day_times(lat, lon, doy):
    g = 2 * math.pi / 366 * (doy - 1)
    eqt = 229.18 * (0.000075 + 0.001868 * math.cos(g) - 0.032077 * math.sin(g)
                    - 0.014615 * math.cos(2 * g) - 0.040849 * math.sin(2 * g))
    dec = (0.006918 - 0.399912 * math.cos(g) + 0.070257 * math.sin(g) - 0.006758 * math.cos(2 * g)
           + 0.000907 * math.sin(2 * g) - 0.002697 * math.cos(3 * g) + 0.00148 * math.sin(3 * g))
    phi = math.radians(lat)
    noon = 720 - 4 * lon - eqt + 5 * 60

    def hour_angle(altitude):  # minutes between solar noon and the sun at this altitude (degrees)
        c = (math.sin(math.radians(altitude)) - math.sin(phi) * math.sin(dec)) / (math.cos(phi) * math.cos(dec))
        return 4 * math.degrees(math.acos(c))

    asr = math.degrees(math.atan(1 / (1 + math.tan(abs(phi - dec)))))
    sunset = noon + hour_angle(-0.833)
    times = [noon - hour_angle(-18), noon - hour_angle(-0.833), noon, noon + hour_angle(asr), sunset, sunset,
             noon + hour_angle(-18)]
    return [round(t) for t in times]


def main():
    root = os.path.dirname(os.path.dirname(os.path.abspath(__file__)))
    path = os.path.join(tempfile.mkdtemp(), "prayertimesdb.sqlite")
    db = sqlite3.connect(path)
    db.execute("CREATE TABLE islands (id INTEGER PRIMARY KEY, timetable INTEGER, atoll TEXT, atoll_abbr TEXT,"
               " island TEXT, adjustment INTEGER, lat REAL, lon REAL)")
    db.execute("CREATE TABLE times (timetable INTEGER, month INTEGER, day INTEGER, fajr INTEGER, sunrise INTEGER,"
               " duhr INTEGER, asr INTEGER, sunset INTEGER, maghrib INTEGER, isha INTEGER,"
               " PRIMARY KEY (timetable, month, day))")
    db.executemany("INSERT INTO islands VALUES (?, ?, ?, ?, ?, ?, ?, ?)", ISLANDS)
    for number, (lat, lon) in TIMETABLES.items():
        for doy in range(1, 367):
            date = datetime.date(1972, 1, 1) + datetime.timedelta(days=doy - 1)
            db.execute("INSERT INTO times VALUES (?, ?, ?, ?, ?, ?, ?, ?, ?, ?)",
                       [number, date.month, date.day] + day_times(lat, lon, doy))
    db.commit()
    db.execute("VACUUM")
    db.close()
    with open(path, "rb") as f, gzip.GzipFile(os.path.join(root, "src/main/assets/prayertimesdb.sqlite.gzip"),
                                              "wb", mtime=0) as out:
        out.write(f.read())


if __name__ == "__main__":
    main()
