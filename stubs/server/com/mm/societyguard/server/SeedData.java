/*
 * Part of the server stand-in (stubs/server) for the society's back end, which can't be had:
 * the shape of its seed data file, stubs/server/seed.json, read with Gson when the server starts.
 * Dates in the seed are relative to the moment of loading (a day offset, or minutes ago for
 * today's visits), so "today's visitors" stay today's whenever the tests run.
 */
package com.mm.societyguard.server;

import com.google.gson.Gson;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.Reader;
import java.util.ArrayList;
import java.util.List;

import gk.csinterface.snb.BuzzTypeEnum;
import gk.csinterface.snb.ServantStatusEnum;
import gk.csinterface.snb.SocietyRoleEnum;
import gk.csinterface.snb.Unit;
import gk.csinterface.snb.VisitorStatus;
import gk.csinterface.snb.VisitorType;

public class SeedData {

    public List<SocietySeed> societies = new ArrayList<SocietySeed>();
    public List<UserSeed> users = new ArrayList<UserSeed>();
    public List<VisitorSeed> visitors = new ArrayList<VisitorSeed>();
    public List<VisitSeed> visits = new ArrayList<VisitSeed>();
    public List<NotificationSeed> notifications = new ArrayList<NotificationSeed>();
    public List<BuzzSeed> buzzes = new ArrayList<BuzzSeed>();

    public static SeedData read(File file) throws IOException {
        Reader reader = new InputStreamReader(new FileInputStream(file), "UTF-8");
        try {
            SeedData seed = new Gson().fromJson(reader, SeedData.class);
            if (seed == null) {
                throw new IOException("empty seed file " + file);
            }
            return seed;
        } catch (RuntimeException e) {
            throw new IOException("bad seed file " + file + ": " + e.getMessage(), e);
        } finally {
            reader.close();
        }
    }

    /** A society and the units, locations and facilities a visitor can be going to. */
    public static class SocietySeed {
        public long id;
        public String name;
        public List<UnitSeed> units = new ArrayList<UnitSeed>();
    }

    public static class UnitSeed {
        public long unitID;
        public String unitName;
        public Unit.WhomToMeet whomToMeet = Unit.WhomToMeet.UNIT;
    }

    /** An app user (a guard, or not); status ACTIVE, DEACTIVATED or DELETED. */
    public static class UserSeed {
        public long id;
        public long societyId;
        public String name;
        public String contactNumber;
        public String email;
        public String status = SocietyState.ACTIVE;
        public List<SocietyRoleEnum> roles = new ArrayList<SocietyRoleEnum>();
        /** "#RRGGBB": a profile picture drawn in this colour; absent for none. */
        public String imageColor;
    }

    /** A visitor or servant; units are unit names of the visitor's society. */
    public static class VisitorSeed {
        public long id;
        public long societyId;
        public String visitorName;
        public String mobileNo;
        public String emailAddress;
        public String address;
        public VisitorType visitorType = VisitorType.VISITOR;
        public VisitorStatus visitorStatus = VisitorStatus.NONE;
        public ServantStatusEnum servantStatus = ServantStatusEnum.NONE;
        public String uniqueCode;
        public String qrCode;
        public boolean verified;
        public String visitorFrom;
        public String purpose;
        public String vehicleNo;
        public String visitorComment;
        public List<String> units = new ArrayList<String>();
        public String imageColor;
        /** When the visitor was added: minutes ago (today), or a day offset and a time. */
        public Integer registeredMinutesAgo;
        public Integer registeredDay;
        public String registeredTime;
        /** For EXPECTED visitors: day offset from today and HH:mm:ss. */
        public Integer expectedDay;
        public String expectedTime;
    }

    /**
     * One visit: in (and out, unless the visitor is still in) as minutes ago, or as a day offset
     * and HH:mm:ss. Fields left out are taken from the visitor.
     */
    public static class VisitSeed {
        public long visitorId;
        public Integer inMinutesAgo;
        public Integer inDay;
        public String inTime;
        public Integer outMinutesAgo;
        public Integer outDay;
        public String outTime;
        public VisitorStatus status;
        public String purpose;
        public String vehicleNo;
        public String visitorFrom;
        public String comment;
        public List<String> units;
        /** "#RRGGBB": an attachment picture drawn in this colour. */
        public String attachmentColor;
        public long guardUserId;
    }

    /** A notification to the society's guards (userId 0) or to one user. */
    public static class NotificationSeed {
        public long visitorId;
        public long userId;
        public String notificationType;
        public String message;
        public String remark;
        public String username;
        public Integer minutesAgo;
        public Integer day;
        public String time;
    }

    public static class BuzzSeed {
        public long societyId;
        public long userId;
        public String buzzName;
        public String buzzDescription;
        public BuzzTypeEnum buzzType = BuzzTypeEnum.OTHER;
        public List<String> units = new ArrayList<String>();
        public Integer day;
        public String time;
        public boolean notifyManagement;
        public boolean oneTimeBuzz;
    }
}
